package com.alranix.trunk.http;

import android.support.v7.app.AppCompatActivity;

import com.alranix.trunk.util.AvatarUploader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AvatarUploaderTest {
    @Rule
    public BackendRule rule = new BackendRule();

    final BackendRule.Result listener = new BackendRule.Result();

    String upload(AppCompatActivity activity, File image, String teamId, boolean account) throws Exception {
        new AvatarUploader(activity, image.getPath(), teamId, true, listener).upload(account);
        return listener.await();
    }

    @Test
    public void setsAccountAvatarAndTeamIconOnlyForItsAdmin() throws Exception {
        int otherTeam = rule.backend.createTeam(rule.login("wx-other"), "别的组", 1);
        int passport = rule.login("wx-avatar");
        int team = rule.backend.createTeam(passport, "设计组", 1);
        AppCompatActivity activity = BackendRule.activity();
        File image = new File(activity.getCacheDir(), "a.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        String avatar = upload(activity, image, "" + team, true);
        assertEquals("ok:" + rule.backend.avatarUrlOf(passport), avatar);
        assertEquals(true, upload(activity, image, "" + team, false).startsWith("ok:" + rule.server.url() + "/files/"));
        assertEquals("fail:没有修改权限", upload(activity, image, "" + otherTeam, false));
    }
}
