/*
 * A lazily created singleton that builds Retrofit service proxies on one of three OkHttp clients
 * from HttpClientHelper: the plain client, the upload-progress client or the download-progress
 * client. Every proxy uses Gson for bodies and RxJava2 for call results.
 */
package com.alranix.trunk.http.core;

import com.alranix.trunk.http.interceptor.DownloadProgressListener;
import com.alranix.trunk.http.interceptor.UploadProgressListener;
import com.alranix.trunk.http.iterface.ApiUrl;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services on HttpClientHelper's clients. Every call passes its whole URL with
 * @Url, so the base URL is only the one Retrofit requires.
 */
public class RetrofitClient {

    private static RetrofitClient instance;

    /**
     * The method is synchronized so that two threads cannot both see null and create two
     * instances.
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public <T> T createService(Class<T> service) {
        return create(HttpClientHelper.getHttpClient(), service);
    }

    public <T> T createUploadService(Class<T> service, UploadProgressListener listener) {
        return create(HttpClientHelper.getUploadHttpClient(listener), service);
    }

    public <T> T createDownloadService(Class<T> service, DownloadProgressListener listener) {
        return create(HttpClientHelper.getDownloadHttpClient(listener), service);
    }

    /**
     * A new Retrofit is built on every call and none is kept here, so the service returned by each
     * call is tied to the client chosen for that call.
     */
    private <T> T create(OkHttpClient client, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(ApiUrl.getUrl("/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
