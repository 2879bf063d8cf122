/*
 * Declares the Retrofit endpoints for saving, listing, fetching the detail of, and cancelling
 * orders. Each call takes its whole request as one JSON string under the key "json": the POST
 * calls send it as a form field, and the GET calls send it as a query parameter. Each call returns
 * an RxJava Observable of the wrapped response.
 */
package com.youzan.meiye.orderapi.api;

import com.youzan.meiye.base.network.response.PageListResponse;
import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.meiye.orderapi.model.create.OrderSaveResult;
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity;
import com.youzan.meiye.orderapi.model.list.OrderListEntity;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface OrderApi {

    @FormUrlEncoded
    @POST("mei/order/save")
    Observable<PlainResponse<OrderSaveResult>> saveOrder(@Field("json") String json);

    @GET("mei/order/list")
    Observable<PageListResponse<List<OrderListEntity>>> listOrders(@Query("json") String json);

    @GET("mei/order/detail")
    Observable<PlainResponse<OrderDetailEntity>> getOrderDetail(@Query("json") String json);

    @FormUrlEncoded
    @POST("mei/order/cancelOrder")
    Observable<PlainResponse<Object>> cancelOrder(@Field("json") String json);

}
