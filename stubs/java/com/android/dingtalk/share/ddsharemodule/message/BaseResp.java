// A stand-in for the DingTalk share SDK's reply, which no registry serves. DingTalk's codes: 0 success,
// -2 cancelled by the user, -4 denied.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class BaseResp {
    public static final String EXTRA_ERR_CODE = "_dd_errcode";
    public static final String EXTRA_ERR_STR = "_dd_errstr";

    public int mErrCode;
    public String mErrStr;
    public String mTransaction;

    public static boolean isResp(Bundle bundle) {
        return bundle.containsKey(EXTRA_ERR_CODE);
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_ERR_CODE, mErrCode);
        bundle.putString(EXTRA_ERR_STR, mErrStr);
        bundle.putString(BaseReq.EXTRA_TRANSACTION, mTransaction);
    }

    public void fromBundle(Bundle bundle) {
        mErrCode = bundle.getInt(EXTRA_ERR_CODE);
        mErrStr = bundle.getString(EXTRA_ERR_STR);
        mTransaction = bundle.getString(BaseReq.EXTRA_TRANSACTION);
    }
}
