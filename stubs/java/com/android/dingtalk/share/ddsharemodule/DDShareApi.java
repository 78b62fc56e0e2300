// A stand-in for the DingTalk share SDK's API, which no registry serves. A request goes to the DingTalk app's
// package as an activity intent carrying the request's bundle and the activity to reply to
// (<caller package>.ddshare.DDShareActivity); the reply that DingTalk starts there carries a BaseResp bundle.
package com.android.dingtalk.share.ddsharemodule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

class DDShareApi implements IDDShareApi {
    static final String DD_APP_PACKAGE = "com.alibaba.android.rimet";
    static final String ACTION_SHARE = "com.android.dingtalk.share.action.SHARE";
    static final String EXTRA_APP_ID = "_dd_app_id";
    static final String EXTRA_CALLER_PACKAGE = "_dd_caller_package";
    static final String EXTRA_REPLY_CLASS = "_dd_reply_class";

    private final Context context;
    private String appId;

    DDShareApi(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean isDDAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(DD_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return isDDAppInstalled();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isDDAppInstalled()) {
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(DD_APP_PACKAGE);
        intent.putExtras(bundle);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_REPLY_CLASS, context.getPackageName() + ".ddshare.DDShareActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null || !BaseResp.isResp(extras)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
