/*
 * Tests VideoRecordActivity's recording flow and also provides static helpers that other tests
 * reuse: granting permissions, building the launch intent, opening the screen, moving the main
 * looper forward, clicking with the record button's guard, and producing a finished recording.
 * Recorded time follows the milliseconds idled after each click. The only real sleep is the 210 ms
 * before each record-button click.
 */
package com.alranix.trunk.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.luck.picture.lib.permissions.RxPermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    @Before
    public void setUp() {
        // Permissions are granted before every test; the refusal test overrides this with
        // denyPermissions.
        grant();
    }

    public static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The intent MediaPlugin opens the record screen with. */
    static Intent recordIntent(String quqiId, int quality, int maxSeconds) {
        Application app = RuntimeEnvironment.getApplication();
        // The tests below show how these extras are used: VIDEO_RECTOR_QUALITY comes back as the
        // preview's resolution (quality 2 gives resolution 2), and VIDEO_RECTOR_MAX_QUALITY is the
        // maximum length in seconds (3 gives 3000 ms).
        return new Intent(app, VideoRecordActivity.class).putExtra("QUQI_ID", quqiId)
                .putExtra("TREE_ID", "1").putExtra("PARENT_ID", "0")
                .putExtra("VIDEO_RECTOR_QUALITY", quality).putExtra("VIDEO_RECTOR_MAX_QUALITY", maxSeconds);
    }

    static VideoRecordActivity open(Intent intent) {
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    static void idle(long millis) {
        // idleFor moves the looper clock forward by millis and runs the tasks that fall due; 0
        // runs only the ones already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The record button takes no tap within 200 ms of the last by the wall clock. */
    static void click(VideoRecordActivity activity, int id, long thenMillis) throws InterruptedException {
        // 210 ms clears the record button's 200 ms guard; other buttons have no guard and skip the
        // sleep.
        Thread.sleep(id == R.id.compose_record_btn ? 210 : 0);
        activity.findViewById(id).performClick();
        idle(thenMillis);
    }

    /** Records one part of the given length and confirms; returns the intent that opens the preview. */
    public static Intent record(Intent intent, long millis) throws InterruptedException {
        VideoRecordActivity activity = open(intent);
        click(activity, R.id.compose_record_btn, millis);
        click(activity, R.id.btn_confirm, 10);
        // getNextStartedActivity takes the preview intent off the shadow's queue, so callers
        // receive it once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String time(VideoRecordActivity activity) {
        return ((TextView) activity.findViewById(R.id.progress_time)).getText().toString();
    }

    @Test
    public void recordsPausesDeletesThenConfirmsIntoThePreview() throws Exception {
        VideoRecordActivity activity = open(recordIntent("7", 2, 60));
        ImageView confirm = activity.findViewById(R.id.btn_confirm);
        ImageView delete = activity.findViewById(R.id.btn_delete_last_part);

        // After 3000 ms the time reads 00:03. Delete stays disabled while recording, and confirm
        // stays disabled below about 5 s of total length: it is off at 3 s and 4.9 s, and on at 6
        // s and 5.1 s.
        click(activity, R.id.compose_record_btn, 3000);
        assertEquals("00:03", time(activity));
        assertFalse(confirm.isEnabled());
        assertFalse(delete.isEnabled());

        // The 1 s spent paused is not counted: 3 s plus 3 s gives 00:06.
        click(activity, R.id.compose_record_btn, 1000);   // pause
        assertTrue(delete.isEnabled());
        click(activity, R.id.compose_record_btn, 3000);   // resume: a second part
        assertEquals("00:06", time(activity));
        assertTrue(confirm.isEnabled());

        click(activity, R.id.compose_record_btn, 0);
        // The first delete tap only selects the last part, so the time is unchanged; the second
        // removes it, leaving 00:03 and confirm disabled again.
        click(activity, R.id.btn_delete_last_part, 0);     // selects
        assertEquals("00:06", time(activity));
        click(activity, R.id.btn_delete_last_part, 0);     // deletes
        assertEquals("00:03", time(activity));
        assertFalse(confirm.isEnabled());
        // The same select-then-delete pair removes the first part, which brings the time back to
        // 00:00.
        click(activity, R.id.btn_delete_last_part, 0);
        click(activity, R.id.btn_delete_last_part, 0);
        assertEquals("00:00", time(activity));

        click(activity, R.id.compose_record_btn, 4900);   // no part left: a new recording
        assertFalse(confirm.isEnabled());
        // 4900 + 200 = 5100 ms passes the threshold, so confirm enables.
        idle(200);
        assertTrue(confirm.isEnabled());
        click(activity, R.id.btn_confirm, 10);

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(new File(preview.getStringExtra("path")).length() > 0);
        assertTrue(new File(preview.getStringExtra("coverpath")).exists());
        assertEquals(5, preview.getLongExtra("duration", 0) / 1000);     // the deleted parts not counted
        // Quality 2 from the launch intent comes back as resolution 2.
        assertEquals(2, preview.getIntExtra("resolution", -1));
        assertEquals("7", preview.getStringExtra("QUQI_ID"));
        assertEquals(60, preview.getIntExtra("VIDEO_RECTOR_MAX_QUALITY", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopsByItselfAtTheMaximumLength() throws Exception {
        VideoRecordActivity activity = open(recordIntent("7", 0, 3));
        // Idling 4 s past a 3 s cap makes the screen stop and open the preview by itself, with a
        // duration of exactly 3000 ms.
        click(activity, R.id.compose_record_btn, 4000);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(3000, preview.getLongExtra("duration", 0));
        assertEquals(0, preview.getIntExtra("resolution", -1));
    }

    @Test
    public void torchIsOffAndDisabledOnTheFrontCamera() throws Exception {
        VideoRecordActivity activity = open(recordIntent("7", 1, 60));
        ImageView torch = activity.findViewById(R.id.btn_torch);
        // The torch tap switches it to the open drawable; switching to the front camera disables
        // it and shows the disabled drawable.
        click(activity, R.id.btn_torch, 0);
        assertEquals(R.drawable.selector_torch_open, shadowOf(torch.getDrawable()).getCreatedFromResId());
        click(activity, R.id.btn_switch_camera, 0);
        assertFalse(torch.isEnabled());
        assertEquals(R.drawable.ugc_torch_disable, shadowOf(torch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backPausesWhileRecordingThenCloses() throws Exception {
        VideoRecordActivity activity = open(recordIntent("7", 1, 60));
        click(activity, R.id.compose_record_btn, 2000);
        // The first back press while recording only pauses; the second finishes without opening
        // the preview.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionsShowTheSettingsDialogAndCancelCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoRecordActivity activity = open(recordIntent("7", 1, 60));
        RxPermissions.PermissionsFragment asking = (RxPermissions.PermissionsFragment) activity.getFragmentManager().findFragmentByTag("RxPermissions");
        // The denied request goes through RxPermissions' fragment, which the test answers
        // directly: -1 is PackageManager.PERMISSION_DENIED for both permissions.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new int[]{-1, -1});
        idle(0);
        // Cancelling the settings dialog shows a toast and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("需要相应权限", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
