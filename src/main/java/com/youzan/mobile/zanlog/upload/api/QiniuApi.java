/*
 * Retrofit endpoint that posts a multipart body with a token part and a file part. The absolute
 * POST URL overrides any base URL given to Retrofit.
 */
package com.youzan.mobile.zanlog.upload.api;

import com.youzan.mobile.zanlog.upload.response.NetResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface QiniuApi {
    @Multipart
    @POST("https://up.qiniu.com")
    Observable<NetResponse<Map<String, String>>> upload(@Part("token") RequestBody token,
                                       @Part MultipartBody.Part file);
}
