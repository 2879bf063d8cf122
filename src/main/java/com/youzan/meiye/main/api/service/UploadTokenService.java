/*
 * Retrofit interface for the upload-token GET endpoint, returning the token inside a PlainResponse
 * as an RxJava Observable.
 */
package com.youzan.meiye.main.api.service;

import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.meiye.common.model.qiniu.UploadToken;

import retrofit2.http.GET;

import rx.Observable;

/**
 * Desc: 一些需要先获取token的接口放这里好了
 */

public interface UploadTokenService {
    @GET("mei/common/util/img/private/upload_token")
    Observable<PlainResponse<UploadToken>> getUploadToken();
}
