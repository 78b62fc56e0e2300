package com.alranix.trunk.http;

import android.support.v7.app.AppCompatActivity;

import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.util.AvatarUploader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AvatarUploaderTest {
    @Rule
    public BackendRule rule = new BackendRule();

    final String[] result = new String[1];
    final StringResultListener listener = new StringResultListener() {
        @Override
        public void onSuccess(String data) {
            result[0] = "ok:" + data;
        }

        @Override
        public void onFailure(String message) {
            result[0] = "fail:" + message;
        }
    };

    String upload(AppCompatActivity activity, File image, String teamId, boolean account) throws Exception {
        result[0] = null;
        new AvatarUploader(activity, image.getPath(), teamId, true, listener).upload(account);
        BackendRule.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void setsAccountAvatarAndTeamIconOnlyForItsAdmin() throws Exception {
        int otherTeam = rule.backend.createTeam(rule.login("wx-other"), "别的组", 1);
        int passport = rule.login("wx-avatar");
        int team = rule.backend.createTeam(passport, "设计组", 1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File image = new File(activity.getCacheDir(), "a.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        String avatar = upload(activity, image, "" + team, true);
        assertEquals("ok:" + rule.backend.avatarUrlOf(passport), avatar);
        assertEquals(true, upload(activity, image, "" + team, false).startsWith("ok:" + rule.server.url() + "/files/"));
        assertEquals("fail:没有修改权限", upload(activity, image, "" + otherTeam, false));
    }
}
