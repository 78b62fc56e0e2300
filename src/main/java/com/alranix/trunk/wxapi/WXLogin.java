/*
 * Starts a login: registers the app, then sends an auth request with user-info scope. The reply
 * arrives in BaseWXEntryActivity.onResp.
 */
package com.alranix.trunk.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXLogin {

    /**
     * Created once; every later login uses the context from the first getInstance call.
     */
    private static WXLogin instance;
    private Context context;

    public static WXLogin getInstance(Context context) {
        if (null == instance) {
            instance = new WXLogin(context);
        }

        return instance;
    }

    public WXLogin(Context context) {
        this.context = context;
    }

    public void login() {
        WXApiHolder.registerApp(context);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = buildState("wxlogin");
        WXApiHolder.getApi(context).sendReq(req);//微信登录
    }

    private String buildState(String content) {
        // The prefix followed by the current milliseconds, or just the milliseconds for a null
        // prefix.
        return content == null ? String.valueOf(System.currentTimeMillis()) : content + System.currentTimeMillis();
    }
}
