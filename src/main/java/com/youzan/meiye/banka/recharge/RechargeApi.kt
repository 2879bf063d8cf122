package com.youzan.meiye.banka.recharge

import com.youzan.meiye.base.network.response.PlainResponse
import com.youzan.meiye.payapi.model.GetQrCodeResult

import retrofit2.http.GET

import rx.c_2

interface RechargeApi {

    /**
     * 充值后台接口
     */
    @GET("mei/recharge/seller/get_recharge_url")
    fun fetchRechargeUrl(): c_2<PlainResponse<GetQrCodeResult>>

}
