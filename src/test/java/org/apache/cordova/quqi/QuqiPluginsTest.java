package org.apache.cordova.quqi;

import static com.alranix.trunk.activity.CordovaPage.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;

import com.alranix.trunk.activity.*;
import com.alranix.trunk.db.*;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.http.BackendRule;
import com.alranix.trunk.http.iterface.ApiUrl;
import com.alranix.trunk.util.*;
import com.prirevio.ctdialog.dialog.ConfirmDialog;

import org.apache.cordova.quqi.invokejs.InvokeJsPlugin;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CordovaPage.class)
public class QuqiPluginsTest {
    private static final String REFUSED = "',false,7,";

    @Rule
    public BackendRule server = new BackendRule();

    private final MainActivity page = start(intent(MainActivity.class));
    private final SharedPreferences preferences = page.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

    private static String alarm(String taskId, long at) {
        return "{\"passportId\":\"5\",\"taskId\":\"" + taskId + "\",\"time\":" + at + ",\"taskProperty\":{\"name\":\"n\"}}";
    }

    @Test
    public void alarmPluginStoresAndSchedulesClocks() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        TaskAlarmDao dao = DatabaseManager.getInstance().getTaskAlarmDao();
        long at = System.currentTimeMillis() / 1000 + 3600;
        exec(page, "AlarmPlugin", "appSetClock", "5", "t1", at, "{\"name\":\"周报\"}");
        exec(page, "AlarmPlugin", "appSetClock", "5", "t2", at - 7200, "{\"name\":\"过去\"}");
        assertEquals("周报", dao.queryAlarms().get(0).taskProperty.name);
        assertEquals(1, dao.queryAlarms().size());
        assertEquals(at * 1000, alarms.getNextScheduledAlarm().triggerAtTime);

        exec(page, "AlarmPlugin", "appChangeTaskProperty", "5", "t1", at + 60, "{\"name\":\"月报\"}");
        assertEquals("月报", dao.queryAlarms().get(0).taskProperty.name);
        exec(page, "AlarmPlugin", "appCancelClock", "5", "t1");
        assertEquals(0, dao.queryAlarms().size());
        assertEquals(0, alarms.getScheduledAlarms().size());

        exec(page, "AlarmPlugin", "appFullReplaceClock", "[" + alarm("t3", at) + "," + alarm("t4", at - 7200) + "]");
        assertEquals("t3", dao.queryAlarms().get(0).taskId);
        for (String action : new String[]{"appSetClock", "appCancelClock", "appChangeTaskProperty", "appFullReplaceClock"}) {
            assertTrue(exec(page, "AlarmPlugin", action).contains(REFUSED));
        }
    }

    @Test
    public void updateCookieSavesTheWebViewCookiesAndTheQuqiId() {
        CookieManager.getInstance().setCookie(ApiUrl.COOKIE_HOST, "sid=abc");
        assertTrue(exec(page, "UpdateCookiePlugin", "updateCookie", "42").contains(",true,1,[\"成功\"]"));
        assertTrue(AppPreferences.getInstance().getUserCookie().contains("sid=abc"));
        assertEquals(42, preferences.getInt("quqi_id", 0));
        assertTrue(exec(page, "UpdateCookiePlugin", "updateCookie").contains(",false,9,[\"参数错误\"]"));
    }

    @Test
    public void invokeJsKeepsItsCallbackForCallJs() {
        AppCompatActivity other = Robolectric.setupActivity(AppCompatActivity.class);
        InvokeJsPlugin.callJs("none", other);
        assertTrue(other.isFinishing());
        assertEquals("", exec(page, "InvokeJsPlugin", "invokeJs"));
        InvokeJsPlugin.callJs("hello", other);
        assertTrue(scripts.toString().contains("('invokeJs',true,1,[\"hello\"],true)"));
    }

    @Test
    public void loginPluginBindsPushLogsOutAndBindsThePhone() throws Exception {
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
        BackendRule.await(() -> scripts.toString().contains("('beforeLogout',true,1"));
        assertTrue(server.backend.clientIdsOf(passportId).isEmpty());

        exec(page, "LoginPlugin", "logout");
        assertEquals("", AppPreferences.getInstance().getUserCookie());
        assertEquals(LoginGuideActivity.class.getName(), startedClass(page, 0));
        assertTrue(page.isFinishing());

        exec(page, "LoginPlugin", "bindPhone", "https://x.example/bind");
        assertEquals("https://x.example/bind", started(page, 0).getStringExtra("url"));
        assertTrue(exec(page, "LoginPlugin", "bindPhone").contains("[\"参数错误\"]"));
    }

    @Test
    public void controlPagePluginOpensPages() {
        exec(page, "ControlPagePlugin", "appOpenInnerBrowser", "https://x.example/a");
        Intent intent = started(page, 0);
        assertEquals(WebViewDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://x.example/a", intent.getStringExtra("url"));
        assertTrue(exec(page, "ControlPagePlugin", "appOpenInnerBrowser").contains("[\"参数错误\"]"));

        exec(page, "ControlPagePlugin", "openUrlInBrowser", "https://x.example/b");
        intent = started(page, 0);
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertTrue(exec(page, "ControlPagePlugin", "openUrlInBrowser", "").contains(REFUSED));

        AppPreferences.getInstance().setUserCookie("passport_id=5");
        exec(page, "ControlPagePlugin", "backToLoginGuidePage");
        assertEquals("", AppPreferences.getInstance().getUserCookie());
        assertEquals(LoginGuideActivity.class.getName(), startedClass(page, 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void unreadPluginStoresTheCountAndBadgesTheLauncher() {
        ComponentName launcher = new ComponentName("launcher", "launcher.BadgeReceiver");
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
        assertEquals("market://details?id=com.alranix.task", started(page, 0).getDataString());
        exec(page, "ToolsPlugin", "gotoQuqiApp", 1);
        assertEquals("com.alranix.quqibg.MainActivity", startedClass(page, 0));
        assertTrue(exec(page, "ToolsPlugin", "gotoQuqiApp", 3).contains(REFUSED));
        // not installed: its market page
        shadowOf(page.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alranix.quqioffice"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = store.activityInfo.name = "store";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(market, store);
        exec(page, "ToolsPlugin", "gotoQuqiApp", 0);
        assertEquals(market.getData(), started(page, 0).getData());

        exec(page, "ToolsPlugin", "collectJsError", "TypeError: x");
        BackendRule.await(() -> server.backend.errorLogs().contains("TypeError: x"));
        for (String action : new String[]{"collectJsError", "onPageStart", "onPageEnd", "countEvent"}) {
            assertTrue(exec(page, "ToolsPlugin", action).contains(REFUSED));
        }
    }
}
