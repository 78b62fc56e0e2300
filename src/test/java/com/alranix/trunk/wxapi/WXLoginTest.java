package com.alranix.trunk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alranix.trunk.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXLoginTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ShareApps.forgetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loginAsksWeChatForAnAuthCode() throws Exception {
        ShareApps.install(ShareApps.WECHAT);
        WXLogin.getInstance(activity).login();

        Intent request = ShareApps.nextIntentTo(ShareApps.WECHAT);
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertTrue(req.state.startsWith("wxlogin"));
        assertEquals(activity.getPackageName(), request.getStringExtra("_mmessage_appPackage"));
    }

    @Test
    public void loginWithoutWeChatToastsAndSendsNothing() throws Exception {
        WXLogin.getInstance(activity).login();

        assertEquals(activity.getString(R.string.wx_not_installed_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
