package com.alranix.trunk.activity;

import static com.alranix.trunk.activity.CordovaPage.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.*;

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
    private static final String BIND_PHONE = "https://x.example/p/mobile/bindPhone.html";
    private static final int NEW_CLEARED_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    private ActivityController<WebViewDetailActivity> controller;
    private WebViewDetailActivity activity;
    private WebView web;
    private WebViewClient client;

    private void open(String url) {
        controller = Robolectric.buildActivity(WebViewDetailActivity.class,
                intent(WebViewDetailActivity.class).putExtra("url", url).putExtra("title", "绑定")).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.web_view);
        client = web == null ? null : shadowOf(web).getWebViewClient();
    }

    @Test
    public void withoutAUrlItCloses() {
        open(null);
        assertTrue(activity.isFinishing());
        assertEquals("URL为空, 无法打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadsTheUrlAndFollowsTheAppLinks() {
        open("https://x.example/a");
        assertEquals("https://x.example/a", shadowOf(web).getLastLoadedUrl());
        // the shadow's page title is its url, over 20 characters here: the title extra shows
        web.loadUrl("https://x.example/b/longer");
        client.onPageFinished(web, "");
        assertEquals("绑定", activity.toolbar.getTitle().toString());

        client.shouldOverrideUrlLoading(web, "app://openPage/gotoLoginPage.html");
        assertEquals(LoginGuideActivity.class.getName(), startedClass(activity, 0));
        AppPreferences.getInstance().setUserCookie("passport_id=5");
        client.shouldOverrideUrlLoading(web, "app://operate/clearLoginState");
        assertEquals("", AppPreferences.getInstance().getUserCookie());
        client.shouldOverrideUrlLoading(web, "app://operate/exitApp");
        assertEquals(ExitAppPage.class.getName(), startedClass(activity, NEW_CLEARED_TASK));
        client.shouldOverrideUrlLoading(web, "app://closePage");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void driveUrlsKeepTheCookieAndReturnToMain() {
        open(BIND_PHONE);
        client.onPageStarted(web, BIND_PHONE, null);
        controller.pause();
        assertEquals(BIND_PHONE, AppPreferences.getInstance().getWebViewDetailUrl());

        CookieManager.getInstance().setCookie(ApiUrl.COOKIE_HOST, "sid=9");
        client.shouldInterceptRequest(web, "https://drive.example/m/home");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance().getUserCookie().contains("sid=9"));
        assertEquals("", AppPreferences.getInstance().getWebViewDetailUrl());
        assertEquals(MainActivity.class.getName(), startedClass(activity, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheBindPhonePageByTheToolbarClearsItsUrl() {
        open(BIND_PHONE);
        client.onPageStarted(web, BIND_PHONE, null);
        controller.pause().resume();
        activity.findViewById(R.id.layout_left_area).performClick();
        assertEquals("", AppPreferences.getInstance().getWebViewDetailUrl());
        assertEquals(LoginGuideActivity.class.getName(), startedClass(activity, NEW_CLEARED_TASK));
        assertTrue(activity.isFinishing());
    }
}
