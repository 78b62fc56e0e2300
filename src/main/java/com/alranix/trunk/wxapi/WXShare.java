/*
 * Shares a web page. shareWebpage loads the thumbnail with Glide, and sendWebpage gets a bitmap
 * whether the load succeeds or fails, using the default share icon on failure. sendWebpage
 * registers the app, wraps the url, title, description and PNG thumbnail in a message, and sends
 * it to a chat or to the timeline. The reply comes back as a share response in
 * BaseWXEntryActivity.onResp.
 */
package com.alranix.trunk.wxapi;

import com.alranix.trunk.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alranix.trunk.GlideHelper;
import com.alranix.trunk.MyApplication;
import com.alranix.trunk.model.ShareConfig;
import com.alranix.trunk.util.AppUtils;
import com.alranix.trunk.util.QuqiLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WXShare {
    /**
     * One shared instance; it keeps the context from the first getInstance call and uses it for
     * resources and the SDK.
     */
    private static WXShare instance;
    private Context context;

    public static WXShare getInstance(Context context) {
        if (null == instance) {
            instance = new WXShare(context);
        }

        return instance;
    }

    public WXShare(Context context) {
        this.context = context;
    }

    public void shareWebpage(final ShareConfig config) {
        QuqiLog.log("quqi", "shareToWx: url: " + config.thumbUrl);
        // Loading through the application's request manager keeps the load from being tied to any
        // screen. skipMemoryCache stops it from reusing a bitmap held in Glide's memory cache.
        GlideHelper.getRequestManager(MyApplication.getInstance()).asBitmap().load(config.thumbUrl)
                .skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                sendWebpage(config, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                sendWebpage(config, BitmapFactory.decodeResource(context.getResources(), R.drawable.default_share_icon));
            }
        });
    }

    public void sendWebpage(ShareConfig config, Bitmap bitmap) {
        WXApiHolder.registerApp(context);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = config.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = config.title;
        msg.description = config.description;
        msg.thumbData = AppUtils.bitmapToPngBytes(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // isTimeLine selects the timeline scene; otherwise the page goes to a chat session.
        req.scene = config.isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        WXApiHolder.getApi(context).sendReq(req);
    }

    /**
     * The transaction id is the type name followed by the current milliseconds.
     */
    private String buildTransaction(String content) {
        return content == null ? String.valueOf(System.currentTimeMillis()) : content + System.currentTimeMillis();
    }
}
