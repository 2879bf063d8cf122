/*
 * Retrofit endpoint that sends an uploaded log's details as a JSON query string.
 */
package com.youzan.mobile.zanlog.upload.api;

import com.youzan.mobile.zanlog.upload.response.NetResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface AppLogApi {

    @GET("sz.oa.api.AppLogApi/1.0.0/upload")
    Observable<NetResponse<Object>> reportLog(@Query("json") String json);
}
