/*
 * Retrofit declaration of the latest-version request: a form-encoded POST whose only field, json,
 * carries the serialised query.
 */
package com.youzan.meiye.common.http.api;

import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.meiye.common.model.VersionInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface AppVersionApi {

    @FormUrlEncoded
    @POST("sz.portal.api.AppApi/1.0.0/latestVersion")
    Observable<PlainResponse<VersionInfo>> getLatestVersion(@Field("json") String json);
}
