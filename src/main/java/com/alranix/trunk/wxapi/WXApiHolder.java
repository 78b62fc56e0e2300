/*
 * Holds one IWXAPI for the process, created on first request with the app id from resources. It
 * registers the app only when the WeChat client is installed.
 */
package com.alranix.trunk.wxapi;

import com.alranix.trunk.R;
import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApiHolder {
    private static IWXAPI api;

    public static IWXAPI getApi(Context context) {
        if (null == api) {
            api = WXAPIFactory.createWXAPI(context, context.getResources().getString(R.string.wx_appid), true);
        }
        return api;
    }

    /**
     * If the client is missing, a short toast appears and no registration happens.
     */
    public static void registerApp(Context context) {
        // 检查是否安装微信
        if (!getApi(context).isWXAppInstalled()) {
            Toast.makeText(context, context.getResources().getString(R.string.wx_not_installed_tip), Toast.LENGTH_SHORT).show();
            return;
        }

        final String WX_APP_ID = context.getResources().getString(R.string.wx_appid); // 将该app注册到微信
        getApi(context).registerApp(WX_APP_ID);
    }
}
