/*
 * Adds the User-Agent header and any stored cookie to a download request and sends it. The
 * response body comes back wrapped in DownloadProgressResponseBody, so reading it reports progress
 * to the listener. Unlike HttpInterceptor, it does not store Set-Cookie values.
 */
package com.alranix.trunk.http.interceptor;

import android.text.TextUtils;

import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.SessionHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载拦截器
 */

public class DownloadProgressInterceptor implements Interceptor {
    protected DownloadProgressListener listener;

    public DownloadProgressInterceptor(DownloadProgressListener listener) {
        this.listener = listener;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        String cookie = AppPreferences.getInstance().getUserCookie();
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        builder.addHeader("User-Agent",SessionHelper.getUserAgent());
        if(!TextUtils.isEmpty(cookie)){
            builder.addHeader("Cookie",cookie);
        }
        // The body is wrapped after proceed, so progress covers only the response body as the
        // caller reads it.
        Response originalResponse = chain.proceed(builder.build());
        return originalResponse.newBuilder().body(new
                DownloadProgressResponseBody(originalResponse.body(),listener)).build();
    }
}
