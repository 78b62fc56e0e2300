/*
 * Two-way string callback: onSuccess or onFailure, each with a result string.
 */
package com.alranix.trunk.callback;

public interface StringResultListener {
    void onSuccess(String result);

    void onFailure(String result);
}
