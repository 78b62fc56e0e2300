/*
 * Argument-free callback that ResultNotifier invokes whenever one is supplied.
 */
package com.alranix.trunk.callback;

public interface ResultCallback {

    void onResult();

}
