/*
 * Tests two WeChat entry activities by starting them with intents shaped like WeChat's reply. The
 * login entry must store the auth code in SelectPicState and show a toast. The demo entry must
 * pass share replies to the SharePlugin callback. setUp clears the stored code and installs a
 * recording callback before every test.
 */
package com.alranix.task.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alranix.trunk.R;
import com.alranix.trunk.filetype.SelectPicState;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.quqi.share.SharePlugin;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * JUnit creates a new instance for each test, so this list starts empty and holds only the
     * current test's results.
     */
    private final List<PluginResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        // SelectPicState is a shared singleton, so a code left by an earlier test would otherwise
        // make the failure test pass or fail wrongly.
        SelectPicState.getInstance().wxAuthCode = "";
        SharePlugin.mCallbackContext = new CallbackContext("share", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
    }

    /** The intent WeChat starts the entry activity with: the reply's bundle, signed with the SDK's checksum. */
    static Intent replyFromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The content, Build.SDK_INT and the WeChat package are each used twice, as extras and as
        // arguments to the checksum call, so both carry the same values.
        String content = "weixin://sendresp";
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    private Activity reply(Class<? extends Activity> entry, BaseResp resp) {
        // Only create() runs, so the activity must handle the reply within onCreate.
        return Robolectric.buildActivity(entry, replyFromWeChat(entry, resp)).create().get();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void loginReplyLeavesTheCodeForLogin() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // A fixed code is used so the test can check that it is stored unchanged.
        resp.code = "auth-code-1";
        Activity activity = reply(WXEntryActivity.class, resp);

        assertEquals("auth-code-1", SelectPicState.getInstance().wxAuthCode);
        assertEquals(string(R.string.login_errcode_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A login reply must not send anything to the page callback.
        assertTrue(results.isEmpty());
    }

    @Test
    public void failedLoginToastsItsReasonAndLeavesNoCode() {
        // ERR_SENT_FAILED has no text of its own and is expected to show the unknown-error text.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED};
        int[] texts = {R.string.login_errcode_cancel, R.string.login_errcode_deny, R.string.errcode_unknown};
        for (int i = 0; i < codes.length; i++) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            reply(WXEntryActivity.class, resp);
            assertEquals(string(texts[i]), ShadowToast.getTextOfLatestToast());
        }
        // After three failed replies the code is still the one setUp left, so no failure writes a
        // code.
        assertEquals("", SelectPicState.getInstance().wxAuthCode);
    }

    @Test
    public void shareReplyReachesThePageThroughTheDemoEntry() {
        // ERR_COMM, like any code without its own text, shows the unknown-error text.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM};
        int[] texts = {R.string.share_errcode_success, R.string.share_errcode_cancel, R.string.share_errcode_deny, R.string.errcode_unknown};
        for (int i = 0; i < codes.length; i++) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = codes[i];
            // Share replies go to the demo package's entry activity; it is named in full because
            // it has the same simple name as the login entry.
            Activity activity = reply(com.alranix.task.demo.wxapi.WXEntryActivity.class, resp);
            assertEquals(string(texts[i]), ShadowToast.getTextOfLatestToast());
            // Here success reports the same text as its toast, unlike the share result from
            // DDShareActivity.
            assertEquals(string(texts[i]), results.get(i).getStrMessage());
            assertEquals(i == 0 ? PluginResult.Status.OK.ordinal() : PluginResult.Status.ERROR.ordinal(), results.get(i).getStatus());
            assertTrue(activity.isFinishing());
        }
    }
}
