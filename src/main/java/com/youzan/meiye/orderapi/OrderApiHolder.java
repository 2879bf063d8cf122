/*
 * Keeps one OrderHolder-wide instance built at class load; getOrderService creates the single
 * OrderRemoteApi on first call, and its synchronized check stops two concurrent first callers from
 * each creating one.
 */
package com.youzan.meiye.orderapi;

import com.youzan.meiye.orderapi.remote.OrderRemoteApi;

/**
 * 用于持有订单服务接口
 */
public class OrderApiHolder {

    private static OrderApiHolder instance = new OrderApiHolder();

    public static OrderApiHolder getInstance() {
        return instance;
    }

    private OrderRemoteApi orderService;

    private OrderApiHolder() {

    }

    public synchronized OrderRemoteApi getOrderService() {
        if (orderService == null) {
            orderService = new OrderRemoteApi();
        }
        return orderService;
    }


}
