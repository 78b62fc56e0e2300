/*
 * Exercises UploadFilePlugin's uploadAvatar action and RequestController.uploadFile against the
 * BackendRule server. It covers repeated uploads of one name, the upload URL and read timeout, and
 * the error messages for a missing file, too few arguments and a stopped server. Plugin calls go
 * through PluginHost, whose await reports "ok:" or "error:" followed by the message. The first
 * test logs in to get a personal space id, which each argument array passes first.
 */
package com.alranix.trunk.http;

import android.support.v7.app.AppCompatActivity;

import com.alranix.trunk.R;
import com.alranix.trunk.http.core.HttpClientHelper;
import com.alranix.trunk.http.core.HttpTracker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.HttpUrl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {
    static final String PLUGIN = "UploadFilePlugin";

    @Rule
    public BackendRule rule = new BackendRule();

    @Test
    public void uploadsThenAsksAboutTheSameName() throws Exception {
        // login's result is what personalSpaceOf maps to the space id used as the first upload
        // argument.
        int space = rule.backend.personalSpaceOf(rule.login("wx-up"));
        AppCompatActivity activity = BackendRule.activity();
        PluginHost host = new PluginHost(activity);
        File file = new File(activity.getCacheDir(), "report.txt");
        // Each round rewrites the same local file, so from v2 on the server already holds
        // report.txt.
        for (String version : new String[]{"v1", "v2", "v3"}) {
            Files.write(file.toPath(), version.getBytes(UTF_8));
            String id = host.exec(PLUGIN, "uploadAvatar", "[" + space + ", 1, 0, \"" + file.getPath() + "\"]");
            if (!version.equals("v1")) {
                // same name: v2 a new version, v3 renamed
                BackendRule.answer(version.equals("v2") ? R.id.tv_confirm : R.id.tv_cancel);
            }
            assertEquals("ok:OK", host.await(id));
        }
        // Confirming for v2 replaced the content of report.txt; cancelling for v3 stored it as
        // report(1).txt. The folder therefore holds v2 and v3 under two names.
        Map<String, byte[]> files = rule.backend.filesIn(space, 0);
        assertEquals("v2", new String(files.get("report.txt"), UTF_8));
        assertEquals("v3", new String(files.get("report(1).txt"), UTF_8));
    }

    @Test
    public void uploadQueryCarriesTheWholeFileNameAndAStallEndsWithinAMinute() throws Exception {
        // The name holds &, space, # and +, which would split or cut a query string if they were
        // not encoded.
        File file = new File(BackendRule.activity().getCacheDir(), "a&b #1+.txt");
        Files.write(file.toPath(), "a".getBytes(UTF_8));
        HttpTracker tracker = RequestController.INSTANCE.uploadFile(rule.server.url() + "/api/doc/upload",
                file.getPath(), "t", "1", "1", "0", null);
        // The tracker's private url field is read by reflection and parsed, so queryParameter
        // decodes it. Getting the exact file name back shows it was encoded.
        HttpUrl url = HttpUrl.parse(ReflectionHelpers.<String>getField(tracker, "url"));
        assertEquals(file.getName(), url.queryParameter("files"));
        assertEquals("0", url.queryParameter("parent_id"));
        // 60_000 ms is one minute, the read timeout of the upload client.
        assertEquals(60_000, HttpClientHelper.getUploadHttpClient(null).readTimeoutMillis());
    }

    @Test
    public void refusesMissingFileOrArgumentsAndFailsWithoutNetwork() throws Exception {
        AppCompatActivity activity = BackendRule.activity();
        PluginHost host = new PluginHost(activity);
        // Each expected string is the status prefix followed by the plugin's message.
        assertEquals("error:文件不存在", host.await(host.exec(PLUGIN, "uploadAvatar", "[1, 1, 0, \"/no/such.txt\"]")));
        assertEquals("error:参数错误!", host.await(host.exec(PLUGIN, "uploadAvatar", "[1, 1, 0]")));
        File file = new File(activity.getCacheDir(), "a.txt");
        Files.write(file.toPath(), "a".getBytes(UTF_8));
        // Stopping the server makes the last upload fail on the network.
        rule.server.stop();
        assertEquals("error:上传失败", host.await(host.exec(PLUGIN, "uploadAvatar", "[1, 1, 0, \"" + file.getPath() + "\"]")));
    }
}
