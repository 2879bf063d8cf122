/*
 * Fetches the shop validity record, stamps it with the local fetch time and hands it to
 * PreferenceStore under the key shop_valid_info before passing the same object on to subscribers.
 */
package com.youzan.meiye.common.http.service2;

import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.common.http.service.HttpServiceFactory;
import com.youzan.meiye.common.http.api.ShopValidApi;
import com.youzan.meiye.common.model.shop.valiad.ShopValidInfo;

import rx.functions.Func1;
import rx.Observable;

public class ShopValidService {

    /**
     * 获取门店有效性信息
     * 请求成功后，也将接口返回的结果保存到sp里面
     * */
    public Observable<ShopValidInfo> fetchShopValidInfo() {
        return HttpServiceFactory.create2(ShopValidApi.class)
                .getShopValidInfo()
                .compose(new ResponseTransformer<ShopValidInfo>())
                .flatMap(new Func1<ShopValidInfo, Observable<ShopValidInfo>>() {
                    @Override
                    public Observable<ShopValidInfo> call(ShopValidInfo result) {

                        // localUpdateTime records when this device received the record, in epoch
                        // milliseconds; a null result skips the stamp but is still saved and
                        // emitted.
                        if (result != null) {
                            result.localUpdateTime = System.currentTimeMillis();
                        }
                        PreferenceStore.getInstance().saveAsync("shop_valid_info", result);

                        return Observable.just(result);
                    }
                });
    }
}
