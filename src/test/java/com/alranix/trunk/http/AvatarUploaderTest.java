/*
 * Uploads a team icon through AvatarUploader against the backend and checks that the reported
 * result is a URL under the server's /files/ path.
 */
package com.alranix.trunk.http;

import android.support.v7.app.AppCompatActivity;

import com.alranix.trunk.util.AvatarUploader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AvatarUploaderTest {
    @Rule
    public BackendRule rule = new BackendRule();

    /** The account avatar is tested from MediaPlugin (MediaPluginTest); the team icon here. */
    @Test
    public void setsTeamIcon() throws Exception {
        // The team belongs to a freshly logged-in account, and its id is passed on as a string.
        String team = "" + rule.backend.createTeam(rule.login("wx-avatar"), "设计组", 1);
        AppCompatActivity activity = BackendRule.activity();
        File image = new File(activity.getCacheDir(), "a.png");
        // Only the four PNG signature bytes are written; this is all the uploader is given.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        BackendRule.Result result = new BackendRule.Result();
        new AvatarUploader(activity, image.getPath(), team, true, result).upload(false);
        // Result.await returns "ok:" plus the uploader's success text, here a URL under /files/.
        assertTrue(result.await().startsWith("ok:" + rule.server.url() + "/files/"));
    }
}
