/*
 * Holds one lazily created DingTalk share API for the process, and registers the app with DingTalk
 * when DingTalk is installed.
 */
package com.alranix.trunk.ddshare;

import android.content.Context;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.alranix.trunk.R;

public class DDShareManager {

    private static IDDShareApi api;

    public static IDDShareApi getApi(Context context) {
        if (api == null) {
            // Created only on the first call; the context of that first caller is the one passed
            // to the factory.
            api = DDShareApiFactory.createDDShareApi(context, context.getResources().getString(R.string.wx_appid), false);
        }
        return api;
    }

    public static void registerWithDingDing(Context context) {
        if (!DDShareManager.getApi(context).isDDAppInstalled()) {
            Toast.makeText(context, R.string.dd_not_installed_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        String appId = context.getResources().getString(R.string.dd_appid);
        DDShareManager.getApi(context).registerApp(appId);
    }
}
