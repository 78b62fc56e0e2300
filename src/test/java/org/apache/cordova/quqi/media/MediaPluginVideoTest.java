/*
 * Tests MediaPlugin's video actions against the backend reached through BackendRule: takeVideo,
 * which reads the space's video settings and starts VideoRecordActivity with them, and
 * uploadVideo, which opens the picker and uploads what was picked into the space. A plain
 * AppCompatActivity plays the page, so nothing forwards activity results; the upload tests hand
 * the picker's result to PluginHost by hand under request code 948. Build.CPU_ABI is set by
 * reflection before takeVideo to choose whether recording is offered at all.
 */
package org.apache.cordova.quqi.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.alranix.trunk.activity.VideoPreviewActivity;
import com.alranix.trunk.activity.VideoRecordActivity;
import com.alranix.trunk.activity.VideoRecordActivityTest;
import com.alranix.trunk.R;
import com.alranix.trunk.http.BackendRule;
import com.alranix.trunk.http.PluginHost;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPluginVideoTest {
    @Rule
    public BackendRule rule = new BackendRule();

    /**
     * JUnit builds a new instance for every test, so each test gets its own activity and
     * PluginHost.
     */
    private final Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final PluginHost host = new PluginHost(page);

    private Intent takeVideo(String abi, String quqiId) throws Exception {
        // The plugin checks CPU_ABI, so setting it chooses the path: arm64-v8a and armeabi-v7a are
        // accepted in these tests, x86_64 is refused.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        String id = host.exec("MediaPlugin", "takeVideo", "[\"" + quqiId + "\",\"1\",\"0\"]");
        // Waits until either an activity has started or a toast has shown, whichever the plugin
        // does.
        BackendRule.await(() -> shadowOf(page).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // The call id travels on the returned intent so a test can await the plugin's reply after
        // recording.
        return shadowOf(page).getNextStartedActivity().putExtra("callbackId", id);
    }

    @Test
    public void takeVideoRecordsWithTheSpaceSettingsAndTheUploadReachesThePage() throws Exception {
        int space = rule.backend.personalSpaceOf(rule.login("wx-take"));
        // Quality 2, size 100, time 8: the intent carries 2 as VIDEO_RECTOR_QUALITY and the time,
        // 8, as VIDEO_RECTOR_MAX_QUALITY.
        rule.backend.setVideoParams(space, 2, 100, 8);
        Intent record = takeVideo("arm64-v8a", "" + space);
        assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(2, record.getIntExtra("VIDEO_RECTOR_QUALITY", 0));
        assertEquals(8, record.getIntExtra("VIDEO_RECTOR_MAX_QUALITY", 0));

        VideoRecordActivityTest.grant();
        // VideoRecordActivityTest records through the intent and returns the preview intent, whose
        // path extra names the recorded file.
        Intent preview = VideoRecordActivityTest.record(record, 5500);
        VideoPreviewActivity screen = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        screen.findViewById(R.id.record_download).performClick();
        // Tapping record_download uploads the video; the page gets "ok:OK" and the file lands in
        // the space's root folder, node 0, under the recorded file's name.
        assertEquals("ok:OK", host.await(record.getStringExtra("callbackId")));
        assertTrue(rule.backend.filesIn(space, 0).containsKey(new File(preview.getStringExtra("path")).getName()));
    }

    @Test
    public void takeVideoFallsBackToDefaultsWhenTheServerRefuses() throws Exception {
        // The backend numbers spaces from 50001, so 999 names no space, the settings request is
        // refused and the plugin falls back to quality 1 and 60.
        Intent record = takeVideo("armeabi-v7a", "999");
        assertEquals(1, record.getIntExtra("VIDEO_RECTOR_QUALITY", 0));
        assertEquals(60, record.getIntExtra("VIDEO_RECTOR_MAX_QUALITY", 0));
    }

    @Test
    public void takeVideoRefusesOtherCpus() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        host.exec("MediaPlugin", "takeVideo", "[\"7\",\"1\",\"0\"]");
        assertEquals("暂不支持该机型!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** Opens the picker the plugin asked for and picks two videos there. */
    private Activity pickVideos() throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // 948 is the request code the plugin opens the video picker with, and the code the upload
        // tests pass back by hand.
        assertEquals(948, pick.requestCode);
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        ClipData clip = null;
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            File video = new File(page.getCacheDir(), name);
            // Each file's content is its own name, a few bytes, enough for the upload to carry and
            // the backend to store.
            Files.write(video.toPath(), name.getBytes());
            ClipData.Item item = new ClipData.Item(Uri.fromFile(video));
            if (clip == null) clip = new ClipData("videos", new String[]{"video/mp4"}, item);
            else clip.addItem(item);
        }
        // The picker's own system request is answered with both videos as ClipData items.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, picked);
        BackendRule.await(picker::isFinishing);
        return picker;
    }

    @Test
    public void uploadVideoUploadsEachPickedVideoThenTellsThePage() throws Exception {
        int space = rule.backend.personalSpaceOf(rule.login("wx-pick"));
        String id = host.exec("MediaPlugin", "uploadVideo", "[\"" + space + "\",\"1\",\"0\"]");
        Activity picker = pickVideos();
        // The result goes straight to PluginHost, since the page activity here forwards nothing.
        host.onActivityResult(948, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("ok:OK", host.await(id));
        // Both videos reach the space's root folder under their own names.
        assertEquals(2, rule.backend.filesIn(space, 0).size());
        assertTrue(rule.backend.filesIn(space, 0).containsKey("b.mp4"));
    }

    @Test
    public void uploadVideoGoesToTheSameSpaceWhenThePageWasRecreatedMeanwhile() throws Exception {
        int space = rule.backend.personalSpaceOf(rule.login("wx-again"));
        host.exec("MediaPlugin", "uploadVideo", "[\"" + space + "\",\"1\",\"0\"]");
        Activity picker = pickVideos();
        // The result goes to the host that recreate returns for the page; no call id is awaited,
        // so the test polls the backend until both files are in the original space.
        host.recreate(page).onActivityResult(948, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        BackendRule.await(() -> rule.backend.filesIn(space, 0).size() == 2);
    }
}
