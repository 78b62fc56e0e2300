/*
 * Adds the User-Agent, nosniff and client-type headers and any stored cookie to each request, and
 * saves the returned cookies after the response for use by later requests.
 */
package com.alranix.trunk.http.interceptor;

import android.text.TextUtils;

import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.SessionHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器
 */
public class HttpInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        // add user agent
        builder.addHeader("User-Agent", SessionHelper.getUserAgent());
        builder.addHeader("X-Content-Type-Options", "nosniff");
        builder.addHeader("client-type", "quqitaskapp");
        // get cookie
        String cookie = AppPreferences.getInstance().getUserCookie();
        if (!TextUtils.isEmpty(cookie)) {
            // add user cookie
            builder.addHeader("Cookie", cookie);
        }
        Response originalResponse = chain.proceed(builder.build());
        // The stored cookie is replaced only when two or more Set-Cookie headers arrive, and it is
        // rebuilt from the name=value part of each one. Example: "a=1; Path=/" and "b=2; HttpOnly"
        // are stored as "a=1;b=2;". A single Set-Cookie header leaves the stored value unchanged.
        List<String> values = originalResponse.headers("Set-Cookie");

        //保存cookie
        if(!values.isEmpty() && values.size()>1){
            QuqiLog.log("quqi", "------------get cookie----------");
            StringBuilder cookies = new StringBuilder();
            for(String v:values) {
                cookies.append(v.split(";")[0]).append(";");
            }
            AppPreferences.getInstance().setUserCookie(cookies.toString());
        }
        return originalResponse;
    }
}
