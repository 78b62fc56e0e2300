/*
 * Tests for the splash screen's launch flow: the privacy consent dialog, the version check, and
 * where the app routes next. Before each test the process-level launch flag is reset and the
 * server address property points to a port where nothing answers, so the version check fails fast
 * unless a test starts its own server. consented stores the current version as accepted, which
 * skips the dialog. nextStarted advances the main looper until the splash screen starts its next
 * activity. The routing tests vary the guide page flag, the login cookie and the intent extras or
 * data, and check the target screen.
 */
package com.alranix.trunk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alranix.stub.server.BackendServer;
import com.alranix.trunk.R;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void freshProcess() {
        // The flag is shared singleton state that the splash screen reads to tell a cold launch
        // from a running app, so each test resets it before launching.
        SelectPicState.getInstance().isAppLaunched = false;
        // no server answers there: the version check fails at once
        System.setProperty("server.address", "http://127.0.0.1:1");
    }

    @After
    public void clearServerAddress() {
        // Clears the property so a test's address does not carry over into other tests.
        System.clearProperty("server.address");
    }

    /** Runs the main looper until the activity starts another one (the version check answers off the main thread). */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // Each round moves the main looper clock by one second and then sleeps 50 ms of real time,
        // giving the background check time to post its answer. After 200 rounds, about ten seconds
        // of sleep, it gives up and returns null.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static Activity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void consented() {
        // Storing the current version code as the accepted privacy version marks consent as given
        // for this build.
        AppPreferences.getInstance().setPrivacyAcceptedVersion(AppUtils.getVersionCode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void firstLaunchShowsPrivacyDialogAndAcceptGoesToGuide() throws Exception {
        Intent launcher = launcherIntent();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = launch(launcher);

        Dialog dialog = shownDialog();
        TextView message = dialog.findViewById(R.id.tv_message);
        assertTrue(message.getText().toString().contains("《服务协议》"));
        // The message carries two clickable spans. The second one opens the service agreement in a
        // web page, and that click starts nothing else.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(message);
        Intent clause = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewDetailActivity.class.getName(), clause.getComponent().getClassName());
        assertEquals("服务协议", clause.getStringExtra("title"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Accepting stores this build's version code as the accepted version.
        assertEquals(AppUtils.getVersionCode(splash), AppPreferences.getInstance().getPrivacyAcceptedVersion());
        // no server answers the version check: the splash routes on
        assertEquals(GuidePageActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void declineAsksAgainThenThinkAgainOrLeave() throws Exception {
        Activity splash = launch(launcherIntent());
        shownDialog().findViewById(R.id.tv_cancel).performClick();

        // Declining once does not leave at once. A second dialog offers to leave for good or to
        // think again.
        Dialog second = shownDialog();
        assertEquals("去意已决", text(second, R.id.tv_cancel));
        assertEquals("考虑一下", text(second, R.id.tv_confirm));
        second.findViewById(R.id.tv_confirm).performClick();

        // Thinking again brings back the first dialog, which starts with the welcome text.
        Dialog first = shownDialog();
        assertTrue(text(first, R.id.tv_message).startsWith("欢迎使用"));
        first.findViewById(R.id.tv_cancel).performClick();
        shownDialog().findViewById(R.id.tv_cancel).performClick();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Leaving closes the splash screen, starts no activity and does not record consent.
        assertNotEquals(AppUtils.getVersionCode(splash), AppPreferences.getInstance().getPrivacyAcceptedVersion());
    }

    @Test
    public void updateOfferedByTheServerCanBeSkipped() throws Exception {
        // Port 0 lets the stub server pick a free port. Its URL then replaces the unreachable
        // address set before the test.
        BackendServer server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
        try {
            System.setProperty("server.address", server.url());
            // The release has version name 2.0.0, version code 99 and release notes; the next two
            // arguments are passed as they stand.
            server.backend().putRelease("com.alranix.task", "2.0.0", 99, "修复问题", false, new byte[]{1});
            consented();
            Activity splash = launch(launcherIntent());
            Dialog update = null;
            // update starts as null, so the loop idles and sleeps until a dialog appears, for up
            // to 200 rounds of 20 ms.
            for (int i = 0; i < 200 && update == ShadowDialog.getLatestDialog(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            update = ShadowDialog.getLatestDialog();
            assertEquals(splash.getString(R.string.new_version_dialog_title, "2.0.0"), text(update, R.id.tv_title));
            assertEquals("修复问题", text(update, R.id.tv_msg));
            update.findViewById(R.id.tv_cancel).performClick();
            // Cancelling records the offered version code as skipped, and the splash screen then
            // routes on as usual.
            assertEquals(99, AppPreferences.getInstance().getSkipAppVersion());
            assertEquals(GuidePageActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void secondLaunchSkipsDialog() throws Exception {
        consented();
        Activity splash = launch(launcherIntent());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(GuidePageActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    private static Intent routeOf(Intent intent) throws Exception {
        // Consent comes first, so these launches route without showing the dialog.
        consented();
        return nextStarted(launch(intent));
    }

    @Test
    public void routesToMainWhenLoggedInCarryingExtras() throws Exception {
        AppPreferences.getInstance().disableGuidePage();
        AppPreferences.getInstance().setUserCookie("passport_id=42");
        // With a stored cookie the user counts as logged in. The notification extras send the
        // launch to MainActivity with the task id carried on, a fixed notification action, and the
        // id also stored as the string "7" in shared state.
        Intent next = routeOf(launcherIntent().putExtra("notify_task_id", 7).putExtra("notify_proc", 1));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("notify_task_id", -1));
        assertEquals("TYPE_GT_NOTIFICATION", next.getAction());
        assertEquals("7", SelectPicState.getInstance().notifyTaskId);
    }

    @Test
    public void routesToMainWhenSchemeCameLoggedOutCarryingData() throws Exception {
        AppPreferences.getInstance().disableGuidePage();
        Uri data = Uri.parse("alranixtask://open/task?id=3");
        // Logged out but opened through the app's own scheme, the launch still goes to
        // MainActivity. The URI rides along as data, and no action is set.
        Intent next = routeOf(new Intent(Intent.ACTION_VIEW, data));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(data, next.getData());
        assertNull(next.getAction());
    }

    @Test
    public void routesToLoginGuideWhenLoggedOutWithoutScheme() throws Exception {
        AppPreferences.getInstance().disableGuidePage();
        assertEquals(LoginGuideActivity.class.getName(), routeOf(launcherIntent()).getComponent().getClassName());
    }

    @Test
    public void routesAtOnceWhenTheAppIsAlreadyRunning() throws Exception {
        // With the running-app flag set, the screen routes during setup. No dialog is shown, even
        // without consent stored, and no looper idling is needed before the start appears.
        SelectPicState.getInstance().isAppLaunched = true;
        AppPreferences.getInstance().disableGuidePage();
        Activity splash = launch(launcherIntent());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LoginGuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
