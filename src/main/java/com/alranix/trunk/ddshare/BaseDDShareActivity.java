/*
 * Activity that receives DingTalk share callbacks. On creation and on each new intent, it hands
 * the launching intent to the shared DingTalk API, which calls back into onReq or onResp. onResp
 * turns the error code into a message resource and answers the pending Cordova share callback held
 * by SharePlugin if one is set. It then shows a toast and closes the activity.
 */
package com.alranix.trunk.ddshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.alranix.trunk.R;
import com.alranix.trunk.util.QuqiLog;

import org.apache.cordova.quqi.share.SharePlugin;

public class BaseDDShareActivity extends AppCompatActivity implements IDDAPIEventHandler {

    private IDDShareApi api;
    /**
     * Holds this same activity; it is passed as the context for DDShareManager.getApi.
     */
    private BaseDDShareActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // The API object is a process-wide instance created by the first getApi call, so repeated
        // lookups return the same object.
        api = DDShareManager.getApi(activity);
        api.handleIntent(getIntent(), this);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        api = DDShareManager.getApi(activity);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }


    @Override
    public void onResp(BaseResp baseResp) {
        QuqiLog.log("quqi", "钉钉分享 errorCode : " + baseResp.mErrCode);
        int result;
        // DingTalk error codes: 0 success, -2 cancelled by user, -4 denied
        switch (baseResp.mErrCode) {
            case 0:
                result = R.string.share_errcode_success;
                break;
            case -2:
                result = R.string.share_errcode_cancel;
                break;
            case -4:
                result = R.string.share_errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        // Only code 0 answers the page with success; any other code is its error.
        if (SharePlugin.mCallbackContext != null) {
            if (baseResp.mErrCode == 0) {
                SharePlugin.mCallbackContext.success("分享成功!");
            } else {
                // For example, code -2 sends the text of share_errcode_cancel as the error.
                SharePlugin.mCallbackContext.error(getResources().getString(result));
            }
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        // Closing here means the activity lives for a single response.
        finish();

    }
}
