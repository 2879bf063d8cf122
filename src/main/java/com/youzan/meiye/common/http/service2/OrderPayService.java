/*
 * Looks up the outcome of a recharge or a payment by order number; both methods build the same
 * one-entry map, serialise it, send it as the json query parameter and unwrap the PlainResponse to
 * its OrderPayResult.
 */
package com.youzan.meiye.common.http.service2;

import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.common.http.service.HttpServiceFactory;
import com.youzan.meiye.common.http.api.OrderPayApi;
import com.youzan.meiye.common.model.order.OrderPayResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class OrderPayService {

    public Observable<OrderPayResult> queryRechargeResult(String orderNo) {
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("orderNo", orderNo);

        String json = JsonUtil.toJsonArray(queryMap);
        // A new OrderPayApi is requested from HttpServiceFactory.create2 on every call, and
        // ResponseTransformer maps the PlainResponse stream to the bare OrderPayResult.
        return HttpServiceFactory.create2(OrderPayApi.class)
                .queryRechargeResult(json)
                .compose(new ResponseTransformer<OrderPayResult>());
    }

    public Observable<OrderPayResult> queryPayResult(String orderNo) {
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("orderNo", orderNo);

        String json = JsonUtil.toJsonArray(queryMap);
        return HttpServiceFactory.create2(OrderPayApi.class)
                .queryPayResult(json)
                .compose(new ResponseTransformer<OrderPayResult>());
    }
}
