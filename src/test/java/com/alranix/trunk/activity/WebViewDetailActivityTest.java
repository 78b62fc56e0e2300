package com.alranix.trunk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alranix.trunk.R;
import com.alranix.trunk.http.iterface.ApiUrl;
import com.alranix.trunk.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewDetailActivityTest {
    private ActivityController<WebViewDetailActivity> controller;
    private WebView web;
    private WebViewClient client;

    private WebViewDetailActivity open(String url) {
        controller = Robolectric.buildActivity(WebViewDetailActivity.class,
                CordovaPage.intent(WebViewDetailActivity.class).putExtra("url", url).putExtra("title", "绑定")).setup();
        web = controller.get().findViewById(R.id.web_view);
        client = web == null ? null : shadowOf(web).getWebViewClient();
        return controller.get();
    }

    private String next(int flags) {
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(flags, intent.getFlags() & flags);
        return intent.getComponent().getClassName();
    }

    @Test
    public void withoutAUrlItCloses() {
        assertTrue(open(null).isFinishing());
        assertEquals("URL为空, 无法打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadsTheUrlAndFollowsTheAppLinks() {
        WebViewDetailActivity activity = open("https://x.example/a");
        assertEquals("https://x.example/a", shadowOf(web).getLastLoadedUrl());
        // the shadow's page title is its url: up to 20 characters it is shown, else the title extra
        client.onPageFinished(web, "");
        assertEquals("https://x.example/a", activity.toolbar.getTitle().toString());
        web.loadUrl("https://x.example/b/longer");
        client.onPageFinished(web, "");
        assertEquals("绑定", activity.toolbar.getTitle().toString());

        client.shouldOverrideUrlLoading(web, "app://openPage/gotoLoginPage.html");
        assertEquals(LoginGuideActivity.class.getName(), next(0));
        AppPreferences.getInstance().setUserCookie("passport_id=5");
        client.shouldOverrideUrlLoading(web, "app://operate/clearLoginState");
        assertEquals("", AppPreferences.getInstance().getUserCookie());
        client.shouldOverrideUrlLoading(web, "app://operate/exitApp");
        assertEquals(ExitAppPage.class.getName(), next(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertFalse(activity.isFinishing());
        client.shouldOverrideUrlLoading(web, "app://closePage");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void driveUrlsKeepTheCookieAndReturnToMain() {
        open("https://x.example/p/mobile/bindPhone.html");
        client.onPageStarted(web, "https://x.example/p/mobile/bindPhone.html", null);
        controller.pause();
        assertEquals("https://x.example/p/mobile/bindPhone.html", AppPreferences.getInstance().getWebViewDetailUrl());

        CookieManager.getInstance().setCookie(ApiUrl.COOKIE_HOST, "sid=9");
        assertNotNull(client.shouldInterceptRequest(web, "https://drive.example/m/home"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance().getUserCookie().contains("sid=9"));
        assertEquals("", AppPreferences.getInstance().getWebViewDetailUrl());
        assertEquals(MainActivity.class.getName(), next(0));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void leavingTheBindPhonePageByTheToolbarClearsItsUrl() {
        open("https://x.example/p/mobile/bindPhone.html");
        client.onPageStarted(web, "https://x.example/p/mobile/bindPhone.html", null);
        controller.pause().resume();
        controller.get().findViewById(R.id.layout_left_area).performClick();
        assertEquals("", AppPreferences.getInstance().getWebViewDetailUrl());
        assertEquals(LoginGuideActivity.class.getName(), next(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(controller.get().isFinishing());
    }
}
