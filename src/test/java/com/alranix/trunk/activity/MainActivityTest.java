package com.alranix.trunk.activity;

import static com.alranix.trunk.activity.CordovaPage.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;

import com.alranix.trunk.R;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CordovaPage.class)
public class MainActivityTest {

    private static boolean fullScreen(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static String lastScript() {
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void afterTheLoginGuideTheOverlayCoversThePageUntilItHasLoaded() {
        SelectPicState.getInstance().isCancelled = true;
        MainActivity activity = start(intent(MainActivity.class).putExtra("goto_target_page", 1)
                .setData(Uri.parse("alranixtask://task/taskList/task?taskId=9")));
        WebView webView = (WebView) activity.mainView.getChildAt(0);
        assertEquals("https://cloudbox.example/#/taskweb/register", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertFalse(fullScreen(activity));
        assertEquals("javascript:onAppShow()", scripts.get(0));

        exec(activity, "ControlPagePlugin", "notifyPageLoadFinished");
        assertNull(activity.loadingView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(scripts.contains("javascript:gotoTargetPage(\"\\/taskList\\/task\", \"taskId=9\")"));
        assertTrue(lastScript().matches("javascript:handleNetwork(Online|Offline)\\(\\)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("javascript:handleSetWindowInnerHeight(470)", lastScript());

        scripts.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript().startsWith("javascript:handleNetwork"));
    }

    @Test
    public void otherwiseTheSplashShowsFullScreenUntilThePageHasLoaded() {
        System.setProperty("server.address", "http://127.0.0.1:8765");
        SelectPicState.getInstance().isCancelled = false;
        MainActivity activity = start(intent(MainActivity.class).putExtra("goto_target_page", 2));
        System.clearProperty("server.address");
        assertEquals("http://127.0.0.1:8765/#/taskweb/login", shadowOf((WebView) activity.mainView.getChildAt(0)).getLastLoadedUrl());
        assertTrue(fullScreen(activity));
        assertNotNull(activity.mainView.getBackground());
        exec(activity, "ControlPagePlugin", "notifyPageLoadFinished");
        assertFalse(fullScreen(activity));
    }

    @Test
    public void notificationsOpenTheirTargetPage() {
        MainActivity activity = start(intent(MainActivity.class));
        exec(activity, "ControlPagePlugin", "notifyPageLoadFinished");
        int[] procs = {10005, 10004, 100002, 10017, 42};
        String[] targets = {"/taskList/task', '?taskId=7", "/taskList/task', '?taskId=7&viewTab=1",
                "/taskList/deadline', '?taskId=7", "/taskList', '", null};
        for (int i = 0; i < procs.length; i++) {
            scripts.clear();
            SelectPicState.getInstance().fileName = "7"; // as SplashActivity hands them on
            SelectPicState.getInstance().fileSize = procs[i];
            activity.onNewIntent(intent(MainActivity.class).setAction("TYPE_GT_NOTIFICATION"));
            assertEquals(targets[i] == null ? "[]" : "[javascript:gotoTargetPage('" + targets[i] + "')]", scripts.toString());
        }
        activity.onNewIntent(intent(MainActivity.class).setData(Uri.parse("alranixtask://task")));
        assertEquals("[]", scripts.toString());
    }

    @Test
    public void deniedStoragePermissionShowsADialogOnlyItsButtonCloses() {
        MainActivity activity = start(intent(MainActivity.class));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_dialog_close).getVisibility());
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theKeyboardBarShowsWhileTheKeyboardIsOpenForCreateTask() {
        MainActivity activity = start(intent(MainActivity.class));
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // the screen height (470) is read with the keyboard closed: the path clears and the page blurs
        exec(activity, "KeyboardPlugin", "createTaskKeyboard");
        observer.dispatchOnGlobalLayout();
        assertEquals("", SelectPicState.getInstance().currentPath);
        assertEquals("javascript:document.activeElement.blur()", lastScript());

        // a keyboard of more than a fifth of the screen shows the bar, a fifth or less counts as closed
        exec(activity, "KeyboardPlugin", "createTaskKeyboard");
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(470 - 95);
        observer.dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, activity.keyboardView.getVisibility());
        activity.findViewById(R.id.iv_send).performClick();
        assertEquals("javascript:createTask()", lastScript());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(470 - 94);
        observer.dispatchOnGlobalLayout();
        assertEquals(View.GONE, activity.keyboardView.getVisibility());
    }

    @Test
    public void backWhileLoggedOutOpensTheLoginGuide() {
        AppPreferences.getInstance().setUserCookie("passport_id=5");
        MainActivity activity = start(intent(MainActivity.class));
        activity.onBackPressed();
        shadowOf(activity).getNextStartedActivity(); // the storage permission request
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppPreferences.getInstance().setUserCookie("");
        activity = start(intent(MainActivity.class));
        activity.onBackPressed();
        assertEquals(LoginGuideActivity.class.getName(), startedClass(activity, 0));
        assertTrue(activity.isFinishing());
    }
}
