package com.alranix.trunk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CordovaPage.class)
public class MainActivityTest {

    private static boolean fullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static String lastScript() {
        return CordovaPage.scripts.get(CordovaPage.scripts.size() - 1);
    }

    @Test
    public void afterTheLoginGuideTheOverlayCoversThePageUntilItHasLoaded() {
        SelectPicState.getInstance().isCancelled = true;
        Intent intent = CordovaPage.intent(MainActivity.class).putExtra("goto_target_page", 1)
                .setData(Uri.parse("alranixtask://task/taskList/task?taskId=9"));
        MainActivity activity = CordovaPage.start(intent).get();
        WebView webView = (WebView) activity.mainView.getChildAt(0);

        assertEquals("https://cloudbox.example/#/taskweb/register", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertFalse(fullScreen(activity));
        assertEquals("javascript:onAppShow()", CordovaPage.scripts.get(0));

        CordovaPage.exec(activity, "ControlPagePlugin", "notifyPageLoadFinished");
        assertNull(activity.loadingView);
        assertEquals(1, activity.mainView.getChildCount() - 1);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(CordovaPage.scripts.contains("javascript:gotoTargetPage(\"\\/taskList\\/task\", \"taskId=9\")"));
        assertTrue(lastScript().matches("javascript:handleNetwork(Online|Offline)\\(\\)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("javascript:handleSetWindowInnerHeight(470)", lastScript());

        CordovaPage.scripts.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript().startsWith("javascript:handleNetwork"));
    }

    @Test
    public void otherwiseTheSplashShowsFullScreenUntilThePageHasLoaded() {
        System.setProperty("server.address", "http://127.0.0.1:8765");
        try {
            SelectPicState.getInstance().isCancelled = false;
            MainActivity activity = CordovaPage.start(CordovaPage.intent(MainActivity.class).putExtra("goto_target_page", 2)).get();
            WebView webView = (WebView) activity.mainView.getChildAt(0);
            assertEquals("http://127.0.0.1:8765/#/taskweb/login", shadowOf(webView).getLastLoadedUrl());
            assertTrue(fullScreen(activity));
            assertNull(activity.loadingView);
            assertNotNull(activity.mainView.getBackground());

            CordovaPage.exec(activity, "ControlPagePlugin", "notifyPageLoadFinished");
            assertFalse(fullScreen(activity));
            assertEquals(View.VISIBLE, webView.getVisibility());
        } finally {
            System.clearProperty("server.address");
        }
    }

    @Test
    public void notificationsOpenTheirTargetPage() {
        ActivityController<MainActivity> controller = CordovaPage.start(CordovaPage.intent(MainActivity.class));
        CordovaPage.exec(controller.get(), "ControlPagePlugin", "notifyPageLoadFinished");
        int[] procs = {10005, 100001, 10004, 100002, 10017, 10014, 10015, 42};
        String[] targets = {"'/taskList/task', '?taskId=7'", "'/taskList/task', '?taskId=7'",
                "'/taskList/task', '?taskId=7&viewTab=1'", "'/taskList/deadline', '?taskId=7'", "'/taskList', ''",
                "'/taskList/task', '?taskId=7&clockType=1'", "'/taskList/task', '?taskId=7&clockType=2'", null};
        for (int i = 0; i < procs.length; i++) {
            CordovaPage.scripts.clear();
            // as SplashActivity hands a notification's task id and proc on
            SelectPicState.getInstance().fileName = "7";
            SelectPicState.getInstance().fileSize = procs[i];
            controller.newIntent(CordovaPage.intent(MainActivity.class).setAction("TYPE_GT_NOTIFICATION"));
            assertEquals(targets[i] == null ? "[]" : "[javascript:gotoTargetPage(" + targets[i] + ")]",
                    CordovaPage.scripts.toString());
        }
        CordovaPage.scripts.clear();
        controller.newIntent(CordovaPage.intent(MainActivity.class).setData(Uri.parse("alranixtask://task")));
        assertEquals("[]", CordovaPage.scripts.toString());
    }

    @Test
    public void deniedStoragePermissionShowsADialogOnlyItsButtonCloses() {
        MainActivity activity = CordovaPage.start(CordovaPage.intent(MainActivity.class)).get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_dialog_close).getVisibility());
        TextView button = dialog.findViewById(R.id.btn_dialog_positive);
        assertEquals("我知道了", button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theKeyboardBarShowsWhileTheKeyboardIsOpenForCreateTask() {
        MainActivity activity = CordovaPage.start(CordovaPage.intent(MainActivity.class)).get();
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        observer.dispatchOnGlobalLayout();
        assertEquals(View.GONE, activity.keyboardView.getVisibility());

        // the screen height (470) is read with the keyboard closed: the path clears and the page blurs
        CordovaPage.exec(activity, "KeyboardPlugin", "createTaskKeyboard");
        observer.dispatchOnGlobalLayout();
        assertEquals("", SelectPicState.getInstance().currentPath);
        assertEquals("javascript:document.activeElement.blur()", lastScript());

        // a keyboard of more than a fifth of the screen shows the bar
        CordovaPage.exec(activity, "KeyboardPlugin", "createTaskKeyboard");
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(470 - 95);
        observer.dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, activity.keyboardView.getVisibility());
        activity.findViewById(R.id.iv_send).performClick();
        assertEquals("javascript:createTask()", lastScript());
        activity.findViewById(R.id.iv_close_keyboard).performClick();

        // one of a fifth or less counts as closed
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(470 - 94);
        observer.dispatchOnGlobalLayout();
        assertEquals(View.GONE, activity.keyboardView.getVisibility());
        assertEquals("", SelectPicState.getInstance().currentPath);
    }

    @Test
    public void backWhileLoggedOutOpensTheLoginGuide() {
        AppPreferences.getInstance().setUserCookie("passport_id=5");
        ActivityController<MainActivity> controller = CordovaPage.start(CordovaPage.intent(MainActivity.class));
        controller.get().onBackPressed();
        shadowOf(controller.get()).getNextStartedActivity(); // the storage permission request
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        AppPreferences.getInstance().setUserCookie("");
        controller = CordovaPage.start(CordovaPage.intent(MainActivity.class));
        controller.get().onBackPressed();
        assertEquals(LoginGuideActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
