// A stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), which no registry serves.
// Only the members the app calls: it hands a share request to the DingTalk app and a reply intent to a handler.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;

public class DDShareApiFactory {

    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new DDShareApi(context, appId);
    }
}
