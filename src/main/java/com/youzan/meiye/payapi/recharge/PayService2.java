/*
 * Retrofit declarations for payment and terminal endpoints, each returning an RxJava Observable
 * wrapping a PlainResponse. Every method takes a single JSON string that is already serialised.
 * POST methods send it as a form field named json, and GET methods send it as a json query
 * parameter.
 */
package com.youzan.meiye.payapi.recharge;

import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.meiye.payapi.model.CheckPayResult;
import com.youzan.meiye.payapi.model.GetQrCodeResult;
import com.youzan.meiye.payapi.model.PayResult;
import com.youzan.meiye.payapi.model.PosSetting;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface PayService2 {

    /**
     * The reply is a bare Integer status, which the caller has to interpret.
     */
    @POST("mei/pay/pos/get_pos_activated_status")
    @FormUrlEncoded
    Observable<PlainResponse<Integer>> getPosActivatedStatus(@Field("json") String json);

    @POST("mei/pos/manage/getPos")
    @FormUrlEncoded
    Observable<PlainResponse<PosSetting>> getPos(@Field("json") String json);

    /**
     * Both upload endpoints reply with an untyped Object, so the response body carries no typed
     * fields.
     */
    @POST("mei/pay/seller/pos/upload")
    @FormUrlEncoded
    Observable<PlainResponse<Object>> uploadPosPayResult(@Field("json") String json);

    @POST("mei/recharge/seller/pos/upload")
    @FormUrlEncoded
    Observable<PlainResponse<Object>> uploadPosRechargeResult(@Field("json") String json);

    @Deprecated
    @GET("sz.beautystore.pay.api.PayApi/1.0.0/scannedQRPay")
    Observable<PlainResponse<GetQrCodeResult>> scanQrPay(@Query("json") String json);

    /**
     * 支付查询接口
     */
    @GET("mei/pay/seller/query_pay_result")
    Observable<PlainResponse<CheckPayResult>> queryPayResult(@Query("json") String json);

    @GET("mei/pay/seller/direct_pay")
    Observable<PlainResponse<PayResult>> directPay(@Query("json") String json);

    @POST("mei/pay/seller/pay_result")
    @FormUrlEncoded
    Observable<PlainResponse<Object>> submitPayResult(@Field("json") String json);
}
