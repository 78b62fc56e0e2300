/*
 * Extends the success and exception callbacks with upload progress reports.
 */
package com.alranix.trunk.http.iterface;

public interface UploadCallback extends HttpCallback {
    void progress(long progress, long total, boolean done);
}
