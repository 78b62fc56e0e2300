// A stand-in for the DingTalk share SDK's request base, which no registry serves.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String EXTRA_TYPE = "_dd_command_type";
    public static final String EXTRA_TRANSACTION = "_dd_transaction";

    public String mTransaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
        bundle.putString(EXTRA_TRANSACTION, mTransaction);
    }
}
