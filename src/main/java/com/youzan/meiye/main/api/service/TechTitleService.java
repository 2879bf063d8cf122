/*
 * Retrofit interface for one GET endpoint; the technician title comes back wrapped in a
 * PlainResponse and is delivered through an RxJava Observable.
 */
package com.youzan.meiye.main.api.service;

import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.meiye.common.model.technician.TechTitleEntity;

import retrofit2.http.GET;

import rx.Observable;

/**
 * Desc 技师title相关接口
 */

public interface TechTitleService {

    @GET("sz.beautystore.oa.api.TechnicianApi/1.0.0/getTechTitle")
    Observable<PlainResponse<TechTitleEntity>> getTechTitle();

}
