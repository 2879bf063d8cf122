/*
 * Retrofit declaration of the shop validity lookup, a parameterless GET whose result arrives
 * wrapped in a PlainResponse.
 */
package com.youzan.meiye.common.http.api;

import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.meiye.common.model.shop.valiad.ShopValidInfo;

import retrofit2.http.GET;

import rx.Observable;

public interface ShopValidApi {

    @GET("mei/asset/statistics/seller/get_shop_valid_info")
    Observable<PlainResponse<ShopValidInfo>> getShopValidInfo();
}
