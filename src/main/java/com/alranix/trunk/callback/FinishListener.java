/*
 * Callback that receives one string result when work finishes.
 */
package com.alranix.trunk.callback;

public interface FinishListener {

    void onFinish(String result);
}
