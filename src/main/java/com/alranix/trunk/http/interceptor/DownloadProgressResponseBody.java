/*
 * Wraps a response body so that each read from it is counted and reported. source() wraps the
 * original source once in a counting ForwardingSource. Every read adds the bytes received to a
 * running count and posts a snapshot to a Handler on the main looper, which calls the listener
 * there, so progress arrives on the main thread whichever thread reads the body.
 */
package com.alranix.trunk.http.interceptor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 下载进度
 */

public class DownloadProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private BufferedSource bufferedSource;
    private DownloadProgressListener listener;
    private DownloadHandler handler;

    public DownloadProgressResponseBody(ResponseBody responseBody, DownloadProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
        handler = new DownloadHandler(Looper.getMainLooper());
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, because a new wrapper on each call would restart the count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(countingSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source countingSource(Source source) {

        return new ForwardingSource(source) {
            long current = 0;
            long total = 0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long byteRead = super.read(sink, byteCount);
                if (listener != null) {
                    // contentLength is fetched on the first read. If the server sends no length it
                    // is -1 and stays -1, so the listener then sees a total of -1.
                    if (total == 0) {
                        total = responseBody.contentLength();
                    }
                    // End of stream returns -1, which must not be added to the count. Example: a
                    // 1000-byte body read as 400, 400, 200 and then -1 posts 400, 800 and 1000 of
                    // 1000 with done false, then 1000 of 1000 with done true.
                    current += byteRead == -1 ? 0:byteRead;
                    // A fresh snapshot is taken for each read, since the counters keep changing
                    // before the main thread handles the message.
                    ProgressInfo progressInfo = new ProgressInfo(current, total,byteRead);
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = progressInfo;
                    handler.sendMessage(msg);
                }
                return byteRead;
            }
        };
    }


    class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressInfo pinfo = (ProgressInfo) msg.obj;
            long total = pinfo.total;
            long current = pinfo.current;
            long byteRead = pinfo.byteRead;
            if (listener != null) {
                listener.progress(current, total,byteRead == -1);
            }
        }
    }
    class ProgressInfo {
        public long current;
        public long total;
        public long byteRead;
        public ProgressInfo(long current, long total,long byteRead) {
            this.current = current;
            this.total = total;
            this.byteRead = byteRead;
        }
    }
}
