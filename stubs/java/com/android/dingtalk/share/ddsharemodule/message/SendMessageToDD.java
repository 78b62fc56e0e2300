// A stand-in for the DingTalk share SDK's send-message request, which no registry serves.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class SendMessageToDD {
    public static final int TYPE_SEND_MESSAGE = 1;

    public static class Req extends BaseReq {
        public DDMediaMessage mMediaMessage;

        @Override
        public int getType() {
            return TYPE_SEND_MESSAGE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (mMediaMessage != null) {
                mMediaMessage.toBundle(bundle);
            }
        }
    }
}
