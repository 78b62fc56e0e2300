/*
 * Builds OkHttp clients from one shared static builder with fixed timeouts: 20 seconds to connect
 * and 60 seconds each to read and write. Each getter empties the builder's application
 * interceptors, adds exactly one and builds a client. The one added is the plain header and cookie
 * interceptor, an upload progress interceptor or a download progress interceptor, so the three
 * kinds of client differ only in that interceptor.
 */
package com.alranix.trunk.http.core;

import com.alranix.trunk.http.interceptor.DownloadProgressInterceptor;
import com.alranix.trunk.http.interceptor.DownloadProgressListener;
import com.alranix.trunk.http.interceptor.HttpInterceptor;
import com.alranix.trunk.http.interceptor.UploadProgressInterceptor;
import com.alranix.trunk.http.interceptor.UploadProgressListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 请求客户端，这里控制请求的公共头信息
 */

public class HttpClientHelper {

    private static final int READ_TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 60;
    private static final int CONNECT_TIMEOUT = 20;

    /**
     * Every getter shares and changes this builder, and the timeouts set here carry into each
     * client built from it.
     */
    private static OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT,TimeUnit.SECONDS);



    static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    public static OkHttpClient getHttpClient(){
        // user info
        builder.interceptors().clear();
        // The clear just above must come first, or interceptors added by earlier calls would pile
        // up in the shared builder and run in later clients.
        builder.addInterceptor(new HttpInterceptor());

        return builder.build();
    }

    public static OkHttpClient getUploadHttpClient(UploadProgressListener listener){
        builder.interceptors().clear();
        builder.interceptors().add(new UploadProgressInterceptor(listener));
        return builder.build();
    }

    public static OkHttpClient getDownloadHttpClient(DownloadProgressListener listener){
        builder.interceptors().clear();
        builder.addInterceptor(new DownloadProgressInterceptor(listener));
        return builder.build();
    }

}
