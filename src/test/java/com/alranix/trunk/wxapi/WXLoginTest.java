/*
 * Checks, under Robolectric, that tapping the WeChat login entry on LoginGuideActivity sends
 * WeChat an auth request with the snsapi_userinfo scope, a state that starts with wxlogin and the
 * app's own package name.
 */
package com.alranix.trunk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alranix.trunk.R;
import com.alranix.trunk.activity.LoginGuideActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXLoginTest {

    @Test
    public void wechatLoginButtonAsksWeChatForAnAuthCode() throws Exception {
        ShareApps.forgetSingletons();
        ShareApps.install(ShareApps.WECHAT);
        Activity guide = Robolectric.buildActivity(LoginGuideActivity.class, new Intent()).setup().get();
        guide.findViewById(R.id.tv_login_by_wx).performClick();

        Intent request = ShareApps.nextIntentTo(ShareApps.WECHAT);
        // SendAuth.Req's Bundle constructor reads the request's fields back from the intent
        // extras, so the assertions see what the app put there.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertTrue(req.state.startsWith("wxlogin"));
        assertEquals(guide.getPackageName(), request.getStringExtra("_mmessage_appPackage"));
    }
}
