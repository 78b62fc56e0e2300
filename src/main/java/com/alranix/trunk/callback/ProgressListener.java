/*
 * Callback that receives progress updates as a single integer value.
 */
package com.alranix.trunk.callback;

public interface ProgressListener {

    void onProgress(int progress);

}
