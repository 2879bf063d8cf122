/*
 * Retrofit service with one GET call that fetches the recharge URL as an Observable of a
 * PlainResponse wrapping a QR code result.
 */
package com.youzan.meiye.banka.recharge

import com.youzan.meiye.base.network.response.PlainResponse
import com.youzan.meiye.payapi.model.GetQrCodeResult

import retrofit2.http.GET

import rx.Observable

interface RechargeApi {

    /**
     * 充值后台接口
     */
    @GET("mei/recharge/seller/get_recharge_url")
    fun fetchRechargeUrl(): Observable<PlainResponse<GetQrCodeResult>>

}
