/*
 * Activity that receives WeChat SDK results. The intent it starts with goes to the shared IWXAPI,
 * which calls back onReq or onResp. onResp turns the response type and error code into a message
 * string. It keeps a login auth code, or reports a share result to the share plugin's callback,
 * then shows the message as a toast and finishes, so the activity lasts for one response only.
 */
package com.alranix.trunk.wxapi;

import com.alranix.trunk.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.util.QuqiLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.apache.cordova.quqi.share.SharePlugin;

public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private BaseWXEntryActivity self;
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        wxApi = WXApiHolder.getApi(self);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the stored intent so later getIntent calls return the new one, then hands it to
        // the SDK as onCreate does.
        setIntent(intent);
        wxApi = WXApiHolder.getApi(self);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int result = 0;
        // Login responses: on success the returned code is stored in the SelectPicState instance;
        // every other outcome only picks the message.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            QuqiLog.log("quqi", "onResp: code: " + baseResp.errCode);
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = R.string.login_errcode_success;
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    SelectPicState.getInstance().wxAuthCode = resp.code;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.login_errcode_cancel;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = R.string.login_errcode_deny;
                    break;
                default:
                    result = R.string.errcode_unknown;
                    break;
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = R.string.share_errcode_success;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.share_errcode_cancel;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = R.string.share_errcode_deny;
                    break;
                default:
                    result = R.string.errcode_unknown;
                    break;
            }
            // 回传分享状态
            if (SharePlugin.mCallbackContext != null) {
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    SharePlugin.mCallbackContext.success(getResources().getString(result));
                } else {
                    SharePlugin.mCallbackContext.error(getResources().getString(result));
                }
            }
        }
        // Finishing here leaves nothing on screen once the result is handled.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        finish();
    }
}
