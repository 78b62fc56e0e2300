package org.apache.cordova.quqi;

import static com.alranix.trunk.activity.CordovaPage.exec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.CookieManager;

import com.alranix.trunk.activity.CordovaPage;
import com.alranix.trunk.activity.MainActivity;
import com.alranix.trunk.activity.WebViewDetailActivity;
import com.alranix.trunk.db.TaskAlarmDao;
import com.alranix.trunk.db.DatabaseManager;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.http.BackendRule;
import com.alranix.trunk.http.iterface.ApiUrl;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.FileUtil;
import com.prirevio.ctdialog.dialog.ConfirmDialog;

import org.apache.cordova.quqi.invokejs.InvokeJsPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CordovaPage.class)
public class QuqiPluginsTest {
    @Rule
    public BackendRule server = new BackendRule();

    private final MainActivity page = CordovaPage.start(CordovaPage.intent(MainActivity.class)).get();
    private final SharedPreferences preferences = page.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

    private Intent nextStarted() {
        Intent intent = shadowOf(page).getNextStartedActivity();
        return intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) ? nextStarted() : intent;
    }

    private static String alarm(String taskId, long at, String name) {
        return "{\"passportId\":\"5\",\"taskId\":\"" + taskId + "\",\"time\":" + at + ",\"taskProperty\":{\"name\":\"" + name + "\"}}";
    }

    @Test
    public void alarmPluginStoresAndSchedulesClocks() {
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        TaskAlarmDao dao = DatabaseManager.getInstance().getTaskAlarmDao();
        long at = System.currentTimeMillis() / 1000 + 3600;
        exec(page, "AlarmPlugin", "appSetClock", "5", "t1", at, "{\"name\":\"周报\"}");
        exec(page, "AlarmPlugin", "appSetClock", "5", "t2", at - 7200, "{\"name\":\"过去\"}");
        assertEquals(1, dao.queryAlarms().size());
        assertEquals("周报", dao.queryAlarms().get(0).taskProperty.name);
        assertEquals(at * 1000, alarmManager.getNextScheduledAlarm().triggerAtTime);

        exec(page, "AlarmPlugin", "appChangeTaskProperty", "5", "t1", at + 60, "{\"name\":\"月报\"}");
        assertEquals("月报", dao.queryAlarms().get(0).taskProperty.name);
        exec(page, "AlarmPlugin", "appCancelClock", "5", "t1");
        assertEquals(0, dao.queryAlarms().size());
        assertEquals(0, alarmManager.getScheduledAlarms().size());

        exec(page, "AlarmPlugin", "appFullReplaceClock", "[" + alarm("t3", at, "a") + "," + alarm("t4", at - 7200, "b") + "]");
        assertEquals("t3", dao.queryAlarms().get(0).taskId);
        assertEquals(1, alarmManager.getScheduledAlarms().size());

        for (String action : new String[]{"appSetClock", "appCancelClock", "appChangeTaskProperty", "appFullReplaceClock"}) {
            assertTrue(exec(page, "AlarmPlugin", action).contains("',false,7,"));
        }
    }

    @Test
    public void updateCookieSavesTheWebViewCookiesAndTheQuqiId() {
        CookieManager.getInstance().setCookie(ApiUrl.COOKIE_HOST, "sid=abc");
        assertEquals("cordova.callbackFromNative('updateCookie',true,1,[\"成功\"],false);", exec(page, "UpdateCookiePlugin", "updateCookie", "42"));
        assertTrue(AppPreferences.getInstance().getUserCookie().contains("sid=abc"));
        assertEquals(42, preferences.getInt("quqi_id", 0));
        assertTrue(exec(page, "UpdateCookiePlugin", "updateCookie").contains(",false,9,[\"参数错误\"]"));
    }

    @Test
    public void invokeJsKeepsItsCallbackForCallJs() {
        WebViewDetailActivity other = Robolectric.buildActivity(WebViewDetailActivity.class, CordovaPage.intent(WebViewDetailActivity.class).putExtra("url", "https://x.example/")).setup().get();
        InvokeJsPlugin.callJs("none", other);
        assertTrue(other.isFinishing());

        assertEquals("", exec(page, "InvokeJsPlugin", "invokeJs"));
        InvokeJsPlugin.callJs("hello", other);
        InvokeJsPlugin.callJs("again", other);
        String scripts = CordovaPage.scripts.toString();
        assertTrue(scripts.contains("callbackFromNative('invokeJs',true,1,[\"hello\"],true)"));
        assertTrue(scripts.contains("callbackFromNative('invokeJs',true,1,[\"again\"],true)"));
    }

    @Test
    public void loginBindsPushAndLogoutUnbindsIt() throws Exception {
        int passportId = server.login("wx-code");
        for (String cookie : AppPreferences.getInstance().getUserCookie().split(";")) {
            CookieManager.getInstance().setCookie(ApiUrl.COOKIE_HOST, cookie);
        }
        AppPreferences.getInstance().setUserCookie("");
        SelectPicState.getInstance().callbackName = "client-7";
        exec(page, "LoginPlugin", "login");
        assertNotEquals("", AppPreferences.getInstance().getUserCookie());
        BackendRule.await(() -> server.backend.clientIdsOf(passportId).contains("client-7"));

        exec(page, "LoginPlugin", "beforeLogout");
        BackendRule.await(() -> CordovaPage.scripts.toString().contains("callbackFromNative('beforeLogout',true,1"));
        assertTrue(server.backend.clientIdsOf(passportId).isEmpty());

        exec(page, "LoginPlugin", "logout");
        assertEquals("", AppPreferences.getInstance().getUserCookie());
        assertEquals("com.alranix.trunk.activity.LoginGuideActivity", nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void bindPhoneOpensTheInnerBrowser() {
        exec(page, "LoginPlugin", "bindPhone", "https://x.example/p/mobile/bindPhone.html");
        assertEquals("https://x.example/p/mobile/bindPhone.html", nextStarted().getStringExtra("url"));
        assertTrue(page.isFinishing());
        assertTrue(exec(page, "LoginPlugin", "bindPhone").contains("[\"参数错误\"]"));
    }

    @Test
    public void controlPagePluginOpensPages() {
        exec(page, "ControlPagePlugin", "appOpenInnerBrowser", "https://x.example/a");
        Intent intent = nextStarted();
        assertEquals(WebViewDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://x.example/a", intent.getStringExtra("url"));
        assertTrue(exec(page, "ControlPagePlugin", "appOpenInnerBrowser").contains("[\"参数错误\"]"));

        exec(page, "ControlPagePlugin", "openUrlInBrowser", "https://x.example/b");
        intent = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("https://x.example/b", ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertTrue(exec(page, "ControlPagePlugin", "openUrlInBrowser", "").contains("',false,7,"));

        AppPreferences.getInstance().setUserCookie("passport_id=5");
        exec(page, "ControlPagePlugin", "backToLoginGuidePage");
        assertEquals("", AppPreferences.getInstance().getUserCookie());
        assertEquals("com.alranix.trunk.activity.LoginGuideActivity", nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void unreadPluginStoresTheCountAndBadgesTheLauncher() throws Exception {
        ComponentName launcher = new ComponentName("launcher.home", "launcher.home.BadgeReceiver");
        shadowOf(page.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(page.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        exec(page, "UnreadPlugin", "update", 5);
        assertEquals(5, preferences.getInt("comment_unread", 0));
        assertEquals(5, shadowOf(page.getApplication()).getBroadcastIntents().get(0).getIntExtra("badge_count", 0));
    }

    @Test
    public void toolsPluginActions() throws Exception {
        File cached = new File(FileUtil.getCacheImageDir(), "a.png");
        assertTrue(cached.createNewFile());
        exec(page, "ToolsPlugin", "deleteCache");
        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        exec(page, "ToolsPlugin", "checkUpdate");
        BackendRule.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        server.backend.putRelease(page.getPackageName(), "2.0", 2, "更快", false, new byte[]{1});
        exec(page, "ToolsPlugin", "checkUpdate");
        BackendRule.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        exec(page, "ToolsPlugin", "gotoAppMarket");
        assertEquals("market://details?id=com.alranix.task", nextStarted().getDataString());
        exec(page, "ToolsPlugin", "gotoQuqiApp", 1);
        assertEquals("com.alranix.quqibg.MainActivity", nextStarted().getComponent().getClassName());
        // not installed: its market page
        shadowOf(page.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alranix.quqioffice"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = store.activityInfo.name = "store";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(market, store);
        exec(page, "ToolsPlugin", "gotoQuqiApp", 0);
        assertEquals(market.getData(), nextStarted().getData());
        assertTrue(exec(page, "ToolsPlugin", "gotoQuqiApp", 3).contains("',false,7,"));

        exec(page, "ToolsPlugin", "collectJsError", "TypeError: x");
        BackendRule.await(() -> server.backend.errorLogs().contains("TypeError: x"));
        for (String action : new String[]{"collectJsError", "onPageStart", "onPageEnd", "countEvent"}) {
            assertTrue(exec(page, "ToolsPlugin", action).contains("',false,7,"));
        }
        assertEquals("", exec(page, "ToolsPlugin", "countEvent", "share"));
    }
}
