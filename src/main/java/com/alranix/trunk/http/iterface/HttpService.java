/*
 * Retrofit endpoints that take the full request URL on each call through @Url, so the base URL is
 * not fixed here. They cover a form-encoded POST, a plain GET, a multipart upload with text parts
 * and files, and a download. Each returns an RxJava Observable of the raw body.
 */
package com.alranix.trunk.http.iterface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface HttpService {

    @FormUrlEncoded
    @POST()
    Observable<ResponseBody> doPost(@Url String url, @FieldMap Map<String, String> params);

    @GET()
    Observable<ResponseBody> doGet(@Url String url);

    @Multipart
    @POST()
    Observable<ResponseBody> uploadFiles(@Url String url, @PartMap() Map<String, String> params, @Part MultipartBody.Part... file);

    @Streaming
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String url);
}
