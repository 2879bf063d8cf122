package com.youzan.meiye.main.api;

import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.common.http.service.HttpServiceFactory;
import com.youzan.meiye.common.model.technician.TechTitleEntity;
import com.youzan.meiye.main.api.service.TechTitleService;

import rx.c_2;

public class TechTitleRepository {

    /**
     * Returns TechTitleEntity, not the PlainResponse the service declares; ResponseTransformer
     * sits between the two types.
     */
    public c_2<TechTitleEntity> getTechTitle() {
        return HttpServiceFactory.create2(TechTitleService.class)
                .getTechTitle()
                .a(new ResponseTransformer<TechTitleEntity>());
    }

}
