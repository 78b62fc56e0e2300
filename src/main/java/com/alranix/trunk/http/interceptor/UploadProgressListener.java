/*
 * Receives the bytes sent so far, the total, and whether the upload finished.
 */
package com.alranix.trunk.http.interceptor;

/**
 * 文件上传监听
 */

public interface UploadProgressListener {

    void progress(long currentBytesCount, long totalBytesCount, boolean done);
}
