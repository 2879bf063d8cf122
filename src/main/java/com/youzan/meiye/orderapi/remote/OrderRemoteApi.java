/*
 * Wraps the gateway order service. Each method builds a parameter map, serialises it to a JSON
 * string and passes it to the matching OrderApi call, then composes a transformer that unpacks the
 * response. Listing goes through PageListTransformer and yields the page items paired with an
 * Integer; save, detail and cancel use ResponseTransformer. create and getOrder only delegate to
 * saveOrder and getOrderDetail.
 */
package com.youzan.meiye.orderapi.remote;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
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

import rx.Observable;

public class OrderRemoteApi {

    private OrderApi api;

    /**
     * The Retrofit-style service is created once per instance and reused by every call.
     */
    public OrderRemoteApi() {
        api = ServiceFactory.createService(OrderApi.class,
                "https://gateway.example/api/gw/");
    }

    public Observable<Pair<List<OrderListEntity>, Integer>> searchOrders(
            final int pageNo, final int pageSize,
            final int orderManagerType, final int payType, final int type,
            int orderStatus, OrderSearchFilter filter) {
        Map<String, Object> map = new HashMap<>();
        // A null filter omits both keyword fields; a non-null filter puts them even when their
        // values are null.
        if (filter != null) {
            map.put("keyword", filter.keyword);
            map.put("keywordType", filter.keywordType);
        }
        map.put("orderStatus", orderStatus);
        map.put("orderManagerType", orderManagerType);
        // type is sent for 0 and above, and payType only above 0, so passing -1 for both drops
        // both keys from the query.
        if (type >= 0) {
            map.put("type", type);
        }
        if (payType > 0) {
            map.put("payType", payType);
        }
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        String query = JsonUtil.toJson(map);
        return api.listOrders(query).compose(new PageListTransformer<OrderListEntity>());
    }

    // Same search without the pay type and type filters.
    public Observable<Pair<List<OrderListEntity>, Integer>> getOrderList(
            int pageNo,
            int pageSize, int type, int orderStatus, OrderSearchFilter filter) {
        // The caller's type is passed in the orderManagerType slot, and -1 is passed for payType
        // and type; getOrderList(1, 20, 3, s, f) sends orderManagerType 3 with neither payType nor
        // type.
        return searchOrders(pageNo, pageSize, type, -1, -1, orderStatus, filter);
    }

    public Observable<OrderSaveResult> saveOrder(OrderSaveEntity entity) {
        // The entity is serialised with a new Gson instance rather than JsonUtil, so its own field
        // names become the request JSON.
        return api.saveOrder(new Gson().toJson(entity)).compose(new ResponseTransformer<OrderSaveResult>());
    }

    public Observable<OrderSaveResult> create(OrderSaveEntity entity) {
        return saveOrder(entity);
    }

    public Observable<OrderDetailEntity> getOrder(String orderNo) {
        return getOrderDetail(orderNo);
    }

    public Observable<OrderDetailEntity> getOrderDetail(String orderNoOrReserveId) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", orderNoOrReserveId);
        if (orderNoOrReserveId.startsWith("")) {
            map.put("keywordType", 2);
        }
        String query = JsonUtil.toJson(map);
        return api.getOrderDetail(query).compose(new ResponseTransformer<OrderDetailEntity>());
    }

    /**
     * The argument is sent under the orderNo key.
     */
    public Observable<Object> cancelOrder(String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderNo", orderId);
        String query = JsonUtil.toJson(map);
        return api.cancelOrder(query).compose(new ResponseTransformer<Object>());
    }
}
