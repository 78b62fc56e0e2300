// A stand-in for the DingTalk share SDK's media message, which no registry serves.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class DDMediaMessage {
    public static final String EXTRA_TITLE = "_dd_message_title";
    public static final String EXTRA_CONTENT = "_dd_message_content";
    public static final String EXTRA_THUMB_URL = "_dd_message_thumb_url";

    public IMediaObject mMediaObject;
    public String mTitle;
    public String mContent;
    public String mThumbUrl;

    public void toBundle(Bundle bundle) {
        bundle.putString(EXTRA_TITLE, mTitle);
        bundle.putString(EXTRA_CONTENT, mContent);
        bundle.putString(EXTRA_THUMB_URL, mThumbUrl);
        if (mMediaObject != null) {
            mMediaObject.toBundle(bundle);
        }
    }

    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }
}
