/*
 * Decorates an OkHttp RequestBody. The content type and length pass straight through, and writeTo
 * sends the wrapped body's bytes through a counting sink. After each write, that sink posts the
 * running byte count, the total and a done flag.
 */
package com.alranix.trunk.http.interceptor;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传进度
 * Wraps a request body and reports the bytes written to the listener on the main looper, as
 * DownloadProgressResponseBody does for downloads.
 */
public class UploadProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final UploadProgressListener listener;
    /**
     * Posting to the main looper lets the listener update views, whatever thread runs writeTo.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UploadProgressRequestBody(RequestBody requestBody, UploadProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // RequestBody's default contentLength is -1 for an unknown length. With -1, sent never
        // equals total, so done is never reported.
        final long total = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            long current = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                current += byteCount;
                // The count is copied into a final local so the posted Runnable reports this
                // write's count and not a later value of current. For example, a 10000-byte body
                // written as 8192 and then 1808 bytes posts (8192, 10000, false) and then (10000,
                // 10000, true).
                final long sent = current;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.progress(sent, total, sent == total);
                        }
                    });
                }
            }
        });
        requestBody.writeTo(countingSink);
        // Flushing pushes the bytes still buffered in countingSink through the forwarding sink.
        // Without it, the last chunk and its progress report might not reach the real sink before
        // writeTo returns.
        countingSink.flush();
    }
}
