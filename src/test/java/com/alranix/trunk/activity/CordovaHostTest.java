/*
 * Drives MainActivity's Cordova page and its plugins, and tests the inner browser
 * WebViewDetailActivity. CordovaPage.start brings the page to loaded. CordovaPage.exec calls a
 * plugin the way the page does and returns the scripts the page received, all of which also
 * collect in the static scripts list. started and startedClass skip the storage-permission request
 * that MainActivity always makes first. State lives in shared singletons (SelectPicState,
 * AppPreferences, CookieManager) and in the backend of the BackendRule, so each test sets the
 * values it relies on. The browser tests call the captured WebViewClient's callbacks directly
 * instead of loading real pages.
 */
package com.alranix.trunk.activity;

import static com.alranix.trunk.activity.CordovaPage.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.*;
import android.webkit.*;

import com.alranix.trunk.R;
import com.alranix.trunk.db.*;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.http.BackendRule;
import com.alranix.trunk.http.iterface.ApiUrl;
import com.alranix.trunk.util.*;
import com.prirevio.ctdialog.dialog.ConfirmDialog;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.quqi.invokejs.InvokeJsPlugin;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** MainActivity, the plugins its page calls, and the inner browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CordovaPage.class)
public class CordovaHostTest {
    /**
     * Fragment of the reply script that a rejected plugin call produces (success flag false,
     * status 7); tests check exec output contains it.
     */
    private static final String REFUSED = "',false,7,";

    @Rule
    public BackendRule server = new BackendRule();

    /**
     * The bind-phone page: while it is open the browser stores its url in AppPreferences on pause,
     * and leaving it clears that url.
     */
    private static final String BIND_PHONE = "https://x.example/p/mobile/bindPhone.html";
    /**
     * Passed to started, which fails unless the intent carries both flags.
     */
    private static final int NEW_CLEARED_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    private ActivityController<WebViewDetailActivity> controller;
    private WebViewDetailActivity browser;
    private WebView web;
    private WebViewClient client;

    /**
     * Opens the browser with url and title extras. When the activity finishes during setup (a null
     * url), no web view may be found, so web and client stay null.
     */
    private void openBrowser(String url) {
        controller = Robolectric.buildActivity(WebViewDetailActivity.class,
                intent(WebViewDetailActivity.class).putExtra("url", url).putExtra("title", "绑定")).setup();
        browser = controller.get();
        web = browser.findViewById(R.id.web_view);
        client = web == null ? null : shadowOf(web).getWebViewClient();
    }

    /**
     * One alarm entry as appFullReplaceClock takes it; time is in seconds.
     */
    private static String alarm(String taskId, long at) {
        return "{\"passportId\":\"5\",\"taskId\":\"" + taskId + "\",\"time\":" + at + ",\"taskProperty\":{\"name\":\"n\"}}";
    }

    private static boolean fullScreen(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Throws IndexOutOfBoundsException if no script has been recorded.
     */
    private static String lastScript() {
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void afterTheLoginGuideTheOverlayCoversThePageUntilItHasLoaded() {
        SelectPicState.getInstance().showWebLoading = true;
        // goto_target_page 1 loads the register route, while 2 loads login. The deep link is kept
        // until the page reports it has loaded.
        MainActivity activity = start(intent(MainActivity.class).putExtra("goto_target_page", 1)
                .setData(Uri.parse("alranixtask://task/taskList/task?taskId=9")));
        WebView webView = (WebView) activity.mainView.getChildAt(0);
        assertEquals(server.server.url() + "/#/taskweb/register", shadowOf(webView).getLastLoadedUrl());
        PluginManager plugins = ReflectionHelpers.<CordovaWebView>getField(activity, "appView").getPluginManager();
        // The bridge and navigation must be allowed for the backend origin, or plugin calls from
        // the page would be refused.
        assertTrue(plugins.shouldAllowNavigation(server.server.url() + "/") && plugins.shouldAllowBridgeAccess(server.server.url() + "/"));
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertFalse(fullScreen(activity));
        assertEquals("javascript:onAppShow()", scripts.get(0));
        // Finishing the page load drops the overlay (loadingView becomes null), shows the web view
        // and sends the stored deep link and the network state.
        exec(activity, "ControlPagePlugin", "notifyPageLoadFinished");
        assertNull(activity.loadingView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Path and query of the deep link go as separate JSON strings, so slashes arrive escaped.
        assertTrue(scripts.contains("javascript:gotoTargetPage(\"\\/taskList\\/task\", \"taskId=9\")"));
        assertTrue(lastScript().matches("javascript:handleNetwork(Online|Offline)\\(\\)"));
        // The inner-height script is sent after a delay; one second of looper time is enough for
        // 470 to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("javascript:handleSetWindowInnerHeight(470)", lastScript());
        // Each connectivity broadcast makes the page receive a fresh network-state script.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript().startsWith("javascript:handleNetwork"));
    }

    @Test
    public void otherwiseTheSplashShowsFullScreenUntilThePageHasLoaded() {
        SelectPicState.getInstance().showWebLoading = false;
        // Without the loading overlay, the window is full screen with a background until the page
        // finishes loading.
        MainActivity activity = start(intent(MainActivity.class).putExtra("goto_target_page", 2));
        assertEquals(server.server.url() + "/#/taskweb/login", shadowOf((WebView) activity.mainView.getChildAt(0)).getLastLoadedUrl());
        assertTrue(fullScreen(activity));
        assertNotNull(activity.mainView.getBackground());
        exec(activity, "ControlPagePlugin", "notifyPageLoadFinished");
        assertFalse(fullScreen(activity));
    }

    @Test
    public void notificationsOpenTheirTargetPage() {
        MainActivity activity = start();
        exec(activity, "ControlPagePlugin", "notifyPageLoadFinished");
        // Pairs each notifyProc with the target expected by index. For example, 10004 opens the
        // task with viewTab=1, while 42 maps to null and must send no script.
        int[] procs = {10005, 10004, 100002, 10017, 42};
        String[] targets = {"/taskList/task', '?taskId=7", "/taskList/task', '?taskId=7&viewTab=1",
                "/taskList/deadline', '?taskId=7", "/taskList', '", null};
        for (int i = 0; i < procs.length; i++) {
            // Cleared per round so scripts.toString holds only what this intent produced.
            scripts.clear();
            SelectPicState.getInstance().notifyTaskId = "7"; // as SplashActivity sets them
            SelectPicState.getInstance().notifyProc = procs[i];
            activity.onNewIntent(intent(MainActivity.class).setAction("TYPE_GT_NOTIFICATION"));
            assertEquals(targets[i] == null ? "[]" : "[javascript:gotoTargetPage('" + targets[i] + "')]", scripts.toString());
        }
        // A deep link with no path opens nothing.
        activity.onNewIntent(intent(MainActivity.class).setData(Uri.parse("alranixtask://task")));
        assertEquals("[]", scripts.toString());
    }

    @Test
    public void deniedStoragePermissionShowsADialogOnlyItsButtonCloses() {
        MainActivity activity = start();
        // The first started activity is the permission request; answering it with
        // WRITE_EXTERNAL_STORAGE denied triggers the dialog.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        // The dialog is shown from posted work, so the looper is drained first.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Neither back nor a close icon may dismiss it; only the positive button does.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_dialog_close).getVisibility());
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theKeyboardBarShowsWhileTheKeyboardIsOpenForCreateTask() {
        MainActivity activity = start();
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // screen height read with the keyboard closed: the path clears, the page blurs
        exec(activity, "KeyboardPlugin", "createTaskKeyboard");
        observer.dispatchOnGlobalLayout();
        // After the layout pass the pending keyboard action is reset to empty and the focused
        // element blurred.
        assertEquals("", SelectPicState.getInstance().keyboardAction);
        assertEquals("javascript:document.activeElement.blur()", lastScript());
        // a keyboard over a fifth of the screen shows the bar, a fifth or less is closed
        exec(activity, "KeyboardPlugin", "createTaskKeyboard");
        // The screen height is 470, so a fifth is 94. Shrinking the display by 95 is more than a
        // fifth and shows the bar, while shrinking by 94 is not and hides it.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(470 - 95);
        observer.dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, activity.keyboardView.getVisibility());
        // The bar's send button asks the page to create the task.
        activity.findViewById(R.id.iv_send).performClick();
        assertEquals("javascript:createTask()", lastScript());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(470 - 94);
        observer.dispatchOnGlobalLayout();
        assertEquals(View.GONE, activity.keyboardView.getVisibility());
    }

    @Test
    public void backWhileLoggedOutOpensTheLoginGuide() {
        // A cookie with passport_id counts as logged in, so back starts nothing after the
        // permission request.
        AppPreferences.getInstance().setUserCookie("passport_id=5");
        MainActivity activity = start();
        activity.onBackPressed();
        shadowOf(activity).getNextStartedActivity(); // the storage permission request
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppPreferences.getInstance().setUserCookie("");
        activity = start();
        activity.onBackPressed();
        // With an empty cookie, back opens the login guide and finishes MainActivity.
        assertEquals(LoginGuideActivity.class.getName(), startedClass(activity, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmPluginStoresAndSchedulesClocks() {
        MainActivity page = start();
        // a fresh process: the scheduler takes this application's AlarmManager
        org.robolectric.util.ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        TaskAlarmDao dao = DatabaseManager.getInstance().getTaskAlarmDao();
        // Seconds, one hour ahead; t2 at at - 7200 is an hour in the past and is not stored, so
        // only one row remains.
        long at = System.currentTimeMillis() / 1000 + 3600;
        exec(page, "AlarmPlugin", "appSetClock", "5", "t1", at, "{\"name\":\"周报\"}");
        exec(page, "AlarmPlugin", "appSetClock", "5", "t2", at - 7200, "{}");
        assertEquals("周报", dao.queryAlarms().get(0).taskProperty.name);
        assertEquals(1, dao.queryAlarms().size());
        // The alarm fires at the stored seconds times 1000.
        assertEquals(at * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
        exec(page, "AlarmPlugin", "appChangeTaskProperty", "5", "t1", at + 60, "{\"name\":\"月报\"}");
        assertEquals("月报", dao.queryAlarms().get(0).taskProperty.name);
        // Cancelling removes both the database row and the scheduled alarm.
        exec(page, "AlarmPlugin", "appCancelClock", "5", "t1");
        assertEquals(0, dao.queryAlarms().size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        // A full replace keeps the future t3 and, as with appSetClock, skips the past t4.
        exec(page, "AlarmPlugin", "appFullReplaceClock", "[" + alarm("t3", at) + "," + alarm("t4", at - 7200) + "]");
        assertEquals("t3", dao.queryAlarms().get(0).taskId);
        // Each action called with no arguments is rejected.
        for (String action : new String[]{"appSetClock", "appCancelClock", "appChangeTaskProperty", "appFullReplaceClock"}) {
            assertTrue(exec(page, "AlarmPlugin", action).contains(REFUSED));
        }
    }

    @Test
    public void updateCookieSavesTheCookieOfThePagesHostAndTheQuqiId() {
        MainActivity page = start();
        // The cookie must sit on the page's own host, since that is where updateCookie reads it.
        String pageUrl = ((WebView) page.mainView.getChildAt(0)).getUrl();
        assertTrue(pageUrl.startsWith(server.server.url()));
        CookieManager.getInstance().setCookie(pageUrl, "sid=abc");
        // Success reply with status 1. The argument 42 is stored as quqi_id, and the page's cookie
        // is saved to AppPreferences.
        assertTrue(exec(page, "UpdateCookiePlugin", "updateCookie", "42").contains(",true,1,[\"成功\"]"));
        assertTrue(AppPreferences.getInstance().getUserCookie().contains("sid=abc"));
        assertEquals(42, page.getSharedPreferences("app_preferences", 0).getInt("quqi_id", 0));
        // Without the id the call fails with status 9.
        assertTrue(exec(page, "UpdateCookiePlugin", "updateCookie").contains(",false,9,[\"参数错误\"]"));
    }

    @Test
    public void invokeJsKeepsItsCallbackForCallJs() {
        MainActivity page = start();
        AppCompatActivity other = Robolectric.setupActivity(AppCompatActivity.class);
        // With no pending invokeJs callback, callJs just finishes the given activity.
        InvokeJsPlugin.callJs("none", other);
        assertTrue(other.isFinishing());
        // invokeJs replies with nothing at first; its callback is kept for the next callJs, whose
        // reply carries keepCallback true.
        assertEquals("", exec(page, "InvokeJsPlugin", "invokeJs"));
        InvokeJsPlugin.callJs("hello", other);
        assertTrue(scripts.toString().contains("('invokeJs',true,1,[\"hello\"],true)"));
    }

    @Test
    public void loginPluginBindsPushLogsOutAndBindsThePhone() throws Exception {
        MainActivity page = start();
        // The login cookies are moved from AppPreferences into CookieManager and the preference is
        // emptied, so the plugin must read them back from CookieManager.
        int passportId = server.login("wx-code");
        for (String cookie : AppPreferences.getInstance().getUserCookie().split(";")) {
            CookieManager.getInstance().setCookie(ApiUrl.cookieHost(), cookie);
        }
        AppPreferences.getInstance().setUserCookie("");
        // Login binds this push client id to the passport on the backend, which the await
        // confirms.
        SelectPicState.getInstance().pushClientId = "cid7";
        exec(page, "LoginPlugin", "login");
        assertNotEquals("", AppPreferences.getInstance().getUserCookie());
        BackendRule.await(() -> server.backend.clientIdsOf(passportId).contains("cid7"));
        // this call comes, as the page's calls do, on the bridge thread
        Thread bridge = new Thread(() -> CordovaPage.webView(page).getPluginManager()
                .exec("LoginPlugin", "beforeLogout", "beforeLogout", "[]"));
        // join waits for the exec call itself; its reply is posted and is awaited below.
        bridge.start();
        bridge.join();
        BackendRule.await(() -> scripts.toString().contains("('beforeLogout',true,1"));
        // beforeLogout unbinds the push client id before replying.
        assertTrue(server.backend.clientIdsOf(passportId).isEmpty());
        // logout clears the cookie, opens the login guide and finishes the page.
        exec(page, "LoginPlugin", "logout");
        assertEquals("", AppPreferences.getInstance().getUserCookie());
        assertEquals(LoginGuideActivity.class.getName(), startedClass(page, 0));
        assertTrue(page.isFinishing());
        exec(page, "LoginPlugin", "bindPhone", "https://x.example/bind");
        assertEquals("https://x.example/bind", started(page, 0).getStringExtra("url"));
        // Without a url, bindPhone fails with a parameter error.
        assertTrue(exec(page, "LoginPlugin", "bindPhone").contains("[\"参数错误\"]"));
    }

    @Test
    public void controlPagePluginOpensPages() {
        MainActivity page = start();
        // The url argument becomes the url extra of WebViewDetailActivity.
        exec(page, "ControlPagePlugin", "appOpenInnerBrowser", "https://x.example/a");
        Intent intent = started(page, 0);
        assertEquals(WebViewDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://x.example/a", intent.getStringExtra("url"));
        assertTrue(exec(page, "ControlPagePlugin", "appOpenInnerBrowser").contains("[\"参数错误\"]"));
        exec(page, "ControlPagePlugin", "openUrlInBrowser", "https://x.example/b");
        intent = started(page, 0);
        // External urls go through a chooser; an empty url is rejected.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertTrue(exec(page, "ControlPagePlugin", "openUrlInBrowser", "").contains(REFUSED));
        AppPreferences.getInstance().setUserCookie("passport_id=5");
        // backToLoginGuidePage clears the stored cookie before opening the guide.
        exec(page, "ControlPagePlugin", "backToLoginGuidePage");
        assertEquals("", AppPreferences.getInstance().getUserCookie());
        assertEquals(LoginGuideActivity.class.getName(), startedClass(page, 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void unreadPluginStoresTheCountAndBadgesTheLauncher() {
        MainActivity page = start();
        // a launcher that takes badge counts
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), new ResolveInfo());
        // The count is stored under comment_unread and sent as badge_count in the first broadcast.
        exec(page, "UnreadPlugin", "update", 5);
        assertEquals(5, page.getSharedPreferences("app_preferences", 0).getInt("comment_unread", 0));
        assertEquals(5, shadowOf(page.getApplication()).getBroadcastIntents().get(0).getIntExtra("badge_count", 0));
    }

    @Test
    public void toolsPluginActions() throws Exception {
        MainActivity page = start();
        // A file in the image cache dir must be removed by deleteCache.
        File cached = new File(FileUtil.getCacheImageDir(), "a.png");
        assertTrue(cached.createNewFile());
        exec(page, "ToolsPlugin", "deleteCache");
        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        exec(page, "ToolsPlugin", "checkUpdate");
        BackendRule.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // A release with version code 2 leads to the confirm dialog instead of the toast.
        server.backend.putRelease(page.getPackageName(), "2.0", 2, "更快", false, new byte[]{1});
        exec(page, "ToolsPlugin", "checkUpdate");
        BackendRule.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        exec(page, "ToolsPlugin", "gotoAppMarket");
        assertEquals("market://details?id=com.alranix.task", started(page, 0).getDataString());
        // Index 1 launches that app's MainActivity; index 3 is refused.
        exec(page, "ToolsPlugin", "gotoQuqiApp", 1);
        assertEquals("com.alranix.quqibg.MainActivity", startedClass(page, 0));
        assertTrue(exec(page, "ToolsPlugin", "gotoQuqiApp", 3).contains(REFUSED));
        // not installed: its market page
        shadowOf(page.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alranix.quqioffice"));
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        exec(page, "ToolsPlugin", "gotoQuqiApp", 0);
        assertEquals(market.getData(), started(page, 0).getData());
        // The error text is sent to the backend's error log, which is awaited since the upload is
        // asynchronous.
        exec(page, "ToolsPlugin", "collectJsError", "TypeError");
        BackendRule.await(() -> server.backend.errorLogs().contains("TypeError"));
        for (String action : new String[]{"collectJsError", "onPageStart", "onPageEnd", "countEvent"}) {
            assertTrue(exec(page, "ToolsPlugin", action).contains(REFUSED));
        }
    }

    @Test
    public void innerBrowserWithoutAUrlCloses() {
        // A null url makes the browser close itself with a toast.
        openBrowser(null);
        assertTrue(browser.isFinishing());
        assertEquals("URL为空, 无法打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void innerBrowserLoadsTheUrlAndFollowsTheAppLinks() {
        openBrowser("https://x.example/a");
        assertEquals("https://x.example/a", shadowOf(web).getLastLoadedUrl());
        // the page title (here its url) is over 20 characters: the title extra shows
        web.loadUrl("https://x.example/b/longer");
        // onPageFinished reads the title from the web view, not from its url argument, so an empty
        // string is enough here.
        client.onPageFinished(web, "");
        assertEquals("绑定", browser.toolbar.getTitle().toString());
        client.shouldOverrideUrlLoading(web, "app://openPage/gotoLoginPage.html");
        assertEquals(LoginGuideActivity.class.getName(), startedClass(browser, 0));
        AppPreferences.getInstance().setUserCookie("passport_id=5");
        client.shouldOverrideUrlLoading(web, "app://operate/clearLoginState");
        assertEquals("", AppPreferences.getInstance().getUserCookie());
        client.shouldOverrideUrlLoading(web, "app://operate/exitApp");
        assertEquals(ExitAppPage.class.getName(), startedClass(browser, NEW_CLEARED_TASK));
        client.shouldOverrideUrlLoading(web, "app://closePage");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void innerBrowserKeepsTheCookieAndReturnsToMainOnDriveUrls() {
        openBrowser(BIND_PHONE);
        // Starting the bind-phone page makes the next pause store its url.
        client.onPageStarted(web, BIND_PHONE, null);
        controller.pause();
        assertEquals(BIND_PHONE, AppPreferences.getInstance().getWebViewDetailUrl());
        controller.resume();
        CookieManager.getInstance().setCookie(ApiUrl.cookieHost(), "sid=9");
        // A drive url makes the browser save the cookie for the cookie host and return to
        // MainActivity. That work is posted, hence the idle.
        client.shouldInterceptRequest(web, "https://drive.example/m/home");
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        assertTrue(AppPreferences.getInstance().getUserCookie().contains("sid=9"));
        // After leaving for MainActivity, the next pause stores an empty url.
        assertEquals("", AppPreferences.getInstance().getWebViewDetailUrl());
        assertEquals(MainActivity.class.getName(), startedClass(browser, 0));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void leavingTheBindPhonePageByTheToolbarClearsItsUrl() {
        openBrowser(BIND_PHONE);
        client.onPageStarted(web, BIND_PHONE, null);
        controller.pause().resume();
        // The toolbar's left area leaves the bind-phone page for the login guide in a cleared
        // task.
        browser.findViewById(R.id.layout_left_area).performClick();
        controller.pause();
        assertEquals("", AppPreferences.getInstance().getWebViewDetailUrl());
        assertEquals(LoginGuideActivity.class.getName(), startedClass(browser, NEW_CLEARED_TASK));
        assertTrue(browser.isFinishing());
    }
}
