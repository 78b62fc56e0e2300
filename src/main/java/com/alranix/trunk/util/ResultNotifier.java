/*
 * Factory-made helper that invokes a ResultCallback's onResult when a callback is given; a null
 * callback does nothing.
 */
package com.alranix.trunk.util;

import android.content.Context;

import com.alranix.trunk.callback.ResultCallback;

public class ResultNotifier {

    public static ResultNotifier create() {
        return new ResultNotifier();
    }

    public void notifyResult(Context context, boolean isSuccess, ResultCallback callback) {
        if (callback != null) {
            callback.onResult();
        }
    }

}
