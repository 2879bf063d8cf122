package com.youzan.meiye.orderapi.remote;

import android.support.v4.d.j;

import com.google.gson.e;
import com.youzan.meiye.base.network.ServiceFactory;
import com.youzan.meiye.base.network.mapper.PageListTransformer;
import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.orderapi.api.OrderApi;
import com.youzan.meiye.orderapi.model.create.OrderSaveResult;
import com.youzan.meiye.orderapi.model.create.request.OrderSaveEntity;
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity;
import com.youzan.meiye.orderapi.model.list.OrderListEntity;
import com.youzan.meiye.orderapi.model.list.OrderSearchFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.c_2;

public class OrderRemoteApi {

    private OrderApi api;

    public OrderRemoteApi() {
        api = ServiceFactory.createService(OrderApi.class,
                "https://gateway.example/api/gw/");
    }

    public c_2<j<List<OrderListEntity>, Integer>> searchOrders(
            final int pageNo, final int pageSize,
            final int orderManagerType, final int payType, final int type,
            int orderStatus, OrderSearchFilter filter) {
        Map<String, Object> map = new HashMap<>();
        if (filter != null) {
            map.put("keyword", filter.keyword);
            map.put("keywordType", filter.keywordType);
        }
        map.put("orderStatus", orderStatus);
        map.put("orderManagerType", orderManagerType);
        if (type >= 0) {
            map.put("type", type);
        }
        if (payType > 0) {
            map.put("payType", payType);
        }
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        String query = JsonUtil.toJson(map);
        return api.listOrders(query).a(new PageListTransformer<OrderListEntity>());
    }

    // Same search without the pay type and type filters.
    public c_2<j<List<OrderListEntity>, Integer>> searchOrdersByType(
            int pageNo,
            int pageSize, int type, int orderStatus, OrderSearchFilter filter) {
        return searchOrders(pageNo, pageSize, type, -1, -1, orderStatus, filter);
    }

    public c_2<OrderSaveResult> saveOrder(OrderSaveEntity entity) {
        return api.saveOrder(new e().a(entity)).a(new ResponseTransformer<OrderSaveResult>());
    }

    public c_2<OrderDetailEntity> getOrderDetail(String orderNoOrReserveId) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", orderNoOrReserveId);
        if (orderNoOrReserveId.startsWith("")) {
            map.put("keywordType", 2);
        }
        String query = JsonUtil.toJson(map);
        return api.getOrderDetail(query).a(new ResponseTransformer<OrderDetailEntity>());
    }

    public c_2<Object> getOrderByNo(String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderNo", orderId);
        String query = JsonUtil.toJson(map);
        return api.cancelOrder(query).a(new ResponseTransformer<Object>());
    }
}
