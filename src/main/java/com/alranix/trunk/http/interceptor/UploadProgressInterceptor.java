/*
 * Adds the User-Agent header and any stored cookie to an upload request, then swaps its body for
 * an UploadProgressRequestBody built from the original body and the listener, keeping the HTTP
 * method.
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
 * 拦截器
 */

public class UploadProgressInterceptor implements Interceptor {

    private UploadProgressListener listener;

    public UploadProgressInterceptor(UploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        String cookie = AppPreferences.getInstance().getUserCookie();
        Request.Builder builder = original.newBuilder();
        // add user agent
        builder.addHeader("User-Agent", SessionHelper.getUserAgent());
        if (!TextUtils.isEmpty(cookie)) {
            builder.addHeader("Cookie", cookie);
        }
        // The method is passed again with the wrapped body because Request.Builder sets the method
        // and body together. Set-Cookie headers in the response are not stored here.
        Request request = builder
                .method(original.method(), new UploadProgressRequestBody(original.body(), listener))
                .build();
        return chain.proceed(request);
    }
}
