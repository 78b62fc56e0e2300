/*
 * Checks that DDShareActivity, started with a share reply in its intent, shows a toast for the
 * error code, reports to the SharePlugin callback and finishes. The static callback context is
 * replaced with one that records results in order, so result i belongs to reply i.
 */
package com.alranix.task.ddshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alranix.trunk.R;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.quqi.share.SharePlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest {

    @Test
    public void shareReplyToastsItsCodeAndAnswersThePage() {
        final List<PluginResult> results = new ArrayList<>();
        SharePlugin.mCallbackContext = new CallbackContext("share", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
        // Codes and texts pair up by index: 0 is success, -2 cancel, -4 denied, and -1 falls back
        // to the unknown-error text.
        int[] codes = {0, -2, -4, -1};
        int[] texts = {R.string.share_errcode_success, R.string.share_errcode_cancel, R.string.share_errcode_deny, R.string.errcode_unknown};
        for (int i = 0; i < codes.length; i++) {
            BaseResp resp = new BaseResp();
            resp.mErrCode = codes[i];
            Bundle bundle = new Bundle();
            // The reply travels the way the SDK writes it: BaseResp fills a bundle, and the bundle
            // becomes the intent's extras.
            resp.toBundle(bundle);
            Intent reply = new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class).putExtras(bundle);
            // Only create() runs, so the toast, the plugin result and finish() must all happen
            // within onCreate for the assertions to pass.
            Activity activity = Robolectric.buildActivity(DDShareActivity.class, reply).create().get();

            assertEquals(RuntimeEnvironment.getApplication().getString(texts[i]), ShadowToast.getTextOfLatestToast());
            // only success answers the page with success
            PluginResult result = results.get(i);
            // getStatus returns an int, so it is compared with the enum's ordinal.
            assertEquals(i == 0 ? PluginResult.Status.OK.ordinal() : PluginResult.Status.ERROR.ordinal(), result.getStatus());
            // Success reports a fixed message that differs from its toast text, while failures
            // report the same text as the toast.
            assertEquals(i == 0 ? "分享成功!" : RuntimeEnvironment.getApplication().getString(texts[i]), result.getStrMessage());
            assertTrue(activity.isFinishing());
        }
    }
}
