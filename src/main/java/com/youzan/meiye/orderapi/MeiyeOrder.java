package com.youzan.meiye.orderapi;

import com.youzan.meiye.orderapi.remote.OrderRemoteApi;

/**
 * The order module's entry: hands out the one order service that OrderApiHolder holds.
 */
public class MeiyeOrder {
    private static final MeiyeOrder INSTANCE = new MeiyeOrder();

    public static MeiyeOrder get() {
        return INSTANCE;
    }

    public OrderRemoteApi getOrderService() {
        return OrderApiHolder.getInstance().getOrderService();
    }
}
