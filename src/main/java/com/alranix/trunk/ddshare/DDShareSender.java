/*
 * Builds a DingTalk webpage share from a ShareConfig and sends it through the shared DingTalk API,
 * registering the app first on each share.
 */
package com.alranix.trunk.ddshare;

import android.content.Context;

import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.alranix.trunk.model.ShareConfig;

public class DDShareSender {

    private static DDShareSender instance;
    private Context context;

    /**
     * Lazily created singleton; the context given on the first call is kept for all later shares.
     */
    public static DDShareSender getInstance(Context context) {
        if (instance == null) {
            instance = new DDShareSender(context);
        }
        return instance;
    }


    public DDShareSender(Context context) {
        this.context = context;
    }

    public void share(ShareConfig config) {
        // When DingTalk is missing, registerWithDingDing only shows a tip and returns; the request
        // below is still built and sent.
        DDShareManager.registerWithDingDing(context);
        DDWebpageMessage webpageObject = new DDWebpageMessage();
        webpageObject.mUrl = config.url;
        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = webpageObject;
        mediaMessage.mTitle = config.title;
        mediaMessage.mContent = config.description;
        mediaMessage.mThumbUrl = config.thumbUrl;

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;

        DDShareManager.getApi(context).sendReq(req);
    }
}
