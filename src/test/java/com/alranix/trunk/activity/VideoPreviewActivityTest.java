/*
 * Tests VideoPreviewActivity on a real clip made by VideoRecordActivityTest.record, covering
 * playback progress, pause, seeking and looping, the re-record button, and upload success and
 * failure against the backend that BackendRule starts. Main-looper time is moved forward with
 * idle. The screen also throttles progress events by the wall clock, so play adds a real sleep
 * before the last step.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.http.BackendRule;
import com.alranix.trunk.manager.UploadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.alranix.trunk.activity.VideoRecordActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    @Rule
    public BackendRule rule = new BackendRule();

    private Intent recorded(String quqiId) throws InterruptedException {
        VideoRecordActivityTest.grant();
        // Records 6.5 s at quality 1 with a 60 s cap; the preview then reports a 6 s maximum for
        // this clip.
        return VideoRecordActivityTest.record(VideoRecordActivityTest.recordIntent(quqiId, 1, 60), 6500);
    }

    private static VideoPreviewActivity open(Intent intent) {
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        // idle(0) runs what setup posted to the main looper without moving the clock.
        idle(0);
        return activity;
    }

    /** Plays on; the screen takes one progress event per 500 ms by the wall clock, so the last one waits. */
    private static void play(long millis) throws InterruptedException {
        // For play(2200): 2000 ms of looper time pass, then a 510 ms real sleep clears the 500 ms
        // throttle so the last event gets through, then the remaining 200 ms, which makes 2200 ms
        // in all.
        idle(millis - 200);
        Thread.sleep(510);
        idle(200);
    }

    @Test
    public void playsPausesSeeksAndLoops() throws Exception {
        VideoPreviewActivity activity = open(recorded("7"));
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        TextView time = activity.findViewById(R.id.progress_time);
        View toggle = activity.findViewById(R.id.record_preview);
        ImageView cover = activity.findViewById(R.id.cover);
        BackendRule.await(() -> cover.getDrawable() != null);         // the recorder's cover image

        toggle.performClick();
        play(2200);
        // Max 6 and progress 2 are whole seconds: the 6.5 s clip after 2.2 s of playback. The
        // cover hides once playback starts.
        assertEquals(6, seekBar.getMax());
        assertEquals(2, seekBar.getProgress());
        assertEquals("00:02/00:06", time.getText().toString());
        assertEquals(View.GONE, cover.getVisibility());

        toggle.performClick();                                        // pause
        play(2200);
        // While paused, the progress stays at 2 through another 2.2 s.
        assertEquals(2, seekBar.getProgress());
        toggle.performClick();                                        // resume

        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The seek goes through the listener's start and stop calls around setProgress, as a drag
        // would; after 0.8 s more the bar still reads 5.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(5);
        listener.onStopTrackingTouch(seekBar);
        play(800);
        assertEquals(5, seekBar.getProgress());

        idle(1000);                                                   // past the end: from the start again
        assertEquals(0, seekBar.getProgress());
        play(2200);
        assertEquals(2, seekBar.getProgress());
    }

    @Test
    public void reRecordDeletesTheVideoAndOpensTheRecorder() throws Exception {
        Intent intent = recorded("7");
        // The copy without coverpath is made before the first screen deletes the files, and is
        // used later to open a second preview with no cover.
        Intent noCover = new Intent(intent);
        noCover.removeExtra("coverpath");
        VideoPreviewActivity activity = open(intent);
        activity.findViewById(R.id.record_delete).performClick();
        // Re-record deletes both the video and its cover, restarts the recorder with the same
        // QUQI_ID and maximum length, and finishes.
        assertFalse(new File(intent.getStringExtra("path")).exists());
        assertFalse(new File(intent.getStringExtra("coverpath")).exists());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("QUQI_ID"));
        assertEquals(60, next.getIntExtra("VIDEO_RECTOR_MAX_QUALITY", 0));
        assertTrue(activity.isFinishing());

        // Opened without a cover image, the screen still goes back to the recorder.
        VideoPreviewActivity second = open(noCover);
        second.findViewById(R.id.record_delete).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void uploadTellsThePageAndCloses() throws Exception {
        // Records into the personal space of a freshly logged-in account, so the upload has a real
        // target folder.
        int space = rule.backend.personalSpaceOf(rule.login("wx-video"));
        final boolean[] told = new boolean[1];
        // The test installs its own callback and expects it to be called once the upload succeeds
        // and then cleared to null.
        UploadManager.getInstance().callback = () -> told[0] = true;
        Intent intent = recorded("" + space);
        String name = new File(intent.getStringExtra("path")).getName();
        VideoPreviewActivity activity = open(intent);

        activity.findViewById(R.id.record_download).performClick();
        BackendRule.await(() -> told[0]);
        // The uploaded file sits in folder 0 of that space under the recording's file name.
        assertTrue(rule.backend.filesIn(space, 0).containsKey(name));
        assertNull(UploadManager.getInstance().callback);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedUploadStaysForAnotherTry() throws Exception {
        // With no login in this test, the upload to space 999 fails; the callback is kept and the
        // screen stays open for another try.
        UploadManager.getInstance().callback = () -> { };
        VideoPreviewActivity activity = open(recorded("999"));
        activity.findViewById(R.id.record_download).performClick();
        BackendRule.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(UploadManager.getInstance().callback != null);
    }
}
