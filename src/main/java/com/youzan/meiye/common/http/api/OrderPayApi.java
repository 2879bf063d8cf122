/*
 * Retrofit declarations for two order status lookups, recharge and payment, each a GET whose only
 * query parameter, json, carries a serialised JSON string.
 */
package com.youzan.meiye.common.http.api;

import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.meiye.common.model.order.OrderPayResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface OrderPayApi {

    @GET("mei/recharge/seller/query_recharge_result")
    Observable<PlainResponse<OrderPayResult>> queryRechargeResult(@Query("json") String json);

    @GET("mei/pay/seller/query_pay_result")
    Observable<PlainResponse<OrderPayResult>> queryPayResult(@Query("json") String json);
}
