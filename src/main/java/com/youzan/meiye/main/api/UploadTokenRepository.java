/*
 * Fetches an upload token through a static call: HttpServiceFactory.create2 builds an
 * UploadTokenService, and ResponseTransformer unwraps its PlainResponse so subscribers such as
 * LogUploader receive the UploadToken itself.
 */
package com.youzan.meiye.main.api;

import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.common.http.service.HttpServiceFactory;
import com.youzan.meiye.common.model.qiniu.UploadToken;
import com.youzan.meiye.main.api.service.UploadTokenService;

import rx.Observable;

/**
 * Desc api repository
 */

public class UploadTokenRepository {

    public static Observable<UploadToken> getUploadToken() {
        return HttpServiceFactory.create2(UploadTokenService.class)
                .getUploadToken()
                .compose(new ResponseTransformer<UploadToken>());
    }
}
