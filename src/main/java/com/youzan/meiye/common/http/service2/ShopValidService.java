package com.youzan.meiye.common.http.service2;

import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.common.http.service.HttpServiceFactory;
import com.youzan.meiye.common.http.api.ShopValidApi;
import com.youzan.meiye.common.model.shop.valiad.ShopValidInfo;

import rx.b.e;
import rx.c_2;

public class ShopValidService {

    /**
     * 获取门店有效性信息
     * 请求成功后，也将接口返回的结果保存到sp里面
     * */
    public c_2<ShopValidInfo> fetchShopValidInfo() {
        return HttpServiceFactory.create(ShopValidApi.class)
                .getShopValidInfo()
                .a(new ResponseTransformer<ShopValidInfo>())
                .b(new e<ShopValidInfo, c_2<ShopValidInfo>>() {
                    @Override
                    public c_2<ShopValidInfo> a(ShopValidInfo result) {

                        if (result != null) {
                            // Records when the info was fetched, in device-clock milliseconds
                            // since the epoch.
                            result.localUpdateTime = System.currentTimeMillis();
                        }
                        // The save is asynchronous, so the result is emitted without waiting for
                        // it. A null result is still stored and emitted as is.
                        PreferenceStore.getInstance().saveAsync("shop_valid_info", result);

                        return c_2.a(result);
                    }
                });
    }
}
