/*
 * Wraps the technician-title HTTP call: HttpServiceFactory.create2 builds a TechTitleService,
 * getTechTitle issues the request, and ResponseTransformer unwraps its PlainResponse into a stream
 * of TechTitleEntity.
 */
package com.youzan.meiye.main.api;

import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.common.http.service.HttpServiceFactory;
import com.youzan.meiye.common.model.technician.TechTitleEntity;
import com.youzan.meiye.main.api.service.TechTitleService;

import rx.Observable;

public class TechTitleRepository {

    public Observable<TechTitleEntity> getTechTitle() {
        return HttpServiceFactory.create2(TechTitleService.class)
                .getTechTitle()
                .compose(new ResponseTransformer<TechTitleEntity>());
    }

}
