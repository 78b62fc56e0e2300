// A stand-in for the DingTalk share SDK's webpage object, which no registry serves.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class DDWebpageMessage implements DDMediaMessage.IMediaObject {
    public static final String EXTRA_URL = "_dd_webpage_url";

    public String mUrl;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString(EXTRA_URL, mUrl);
    }
}
