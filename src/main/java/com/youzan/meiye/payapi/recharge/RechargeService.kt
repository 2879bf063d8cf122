/*
 * Declares the Retrofit endpoints for recharges. Each is a GET whose only parameter is the whole
 * JSON body, passed as the URL query value json. Each response is a PlainResponse wrapping a
 * model, which RechargeApi turns into the bare model type through ResponseTransformer.
 */
package com.youzan.meiye.payapi.recharge

import com.youzan.meiye.base.network.response.PlainResponse
import com.youzan.meiye.payapi.model.CheckRechargeResult
import com.youzan.meiye.payapi.model.GetQrCodeResult
import com.youzan.meiye.payapi.model.RechargeResult
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface RechargeService {
    @GET("mei/recharge/seller/recharge")
    fun recharge(@Query("json") jsonStr: String): Observable<PlainResponse<RechargeResult>>


    @GET("mei/recharge/seller/recharge_result")
    fun rechargeResult(@Query("json") jsonStr: String): Observable<PlainResponse<Any>>


    @GET("mei/recharge/seller/recharge_by_scanned_qr")
    fun rechargeQrCode(@Query("json") jsonStr: String): Observable<PlainResponse<GetQrCodeResult>>


    @GET("mei/recharge/seller/query_recharge_result")
    fun queryRechargeResult(@Query("json") jsonStr: String): Observable<PlainResponse<CheckRechargeResult>>

}
