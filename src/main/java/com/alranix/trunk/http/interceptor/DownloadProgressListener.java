/*
 * Receives the bytes read so far, the expected total, and whether reading reached the end.
 */
package com.alranix.trunk.http.interceptor;

/**
 * 下载监听
 */
public interface DownloadProgressListener {
    void progress(long current, long total, boolean done);
}
