/*
 * Callback pair: a completion with a success flag, and a clear.
 */
package com.alranix.trunk.callback;

public interface ActionListener {

    void onComplete(boolean isSuccess);

    void onClear();
}
