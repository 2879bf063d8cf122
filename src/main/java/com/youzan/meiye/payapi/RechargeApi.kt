/*
 * Mirrors the payment API for recharges on RechargeService. recharge sends the Gson form of a
 * PayInputEntity. The QR code request, the status report and the result query each send a JSON
 * string built from a field map keyed by orderNo. Every call creates the service, composes
 * ResponseTransformer and returns the Observable without keeping state.
 */
package com.youzan.meiye.payapi

import com.google.gson.Gson
import com.youzan.meiye.base.network.ServiceFactory as NetSZServiceFactory
import com.youzan.meiye.base.network.mapper.ResponseTransformer
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.payapi.model.CheckRechargeResult
import com.youzan.meiye.payapi.model.GetQrCodeResult
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.payapi.model.RechargeResult
import com.youzan.meiye.payapi.recharge.RechargeService
import rx.Observable
import java.util.HashMap

object RechargeApi {

    /**
     * Reuses PayInputEntity as the recharge body, so a field added to it for payments is also sent
     * here.
     */
    fun recharge(payInputEntity: PayInputEntity): Observable<RechargeResult> {
        return NetSZServiceFactory.createService(RechargeService::class.java)
                .recharge(Gson().toJson(payInputEntity))
                .compose(ResponseTransformer())
    }

    fun getRechargeQrCode(orderNo: String): Observable<GetQrCodeResult> {
        val jsonObject = HashMap<String, Any>()
        jsonObject["orderNo"] = orderNo
        val jsonStr = JsonUtil.toJsonArray(jsonObject)
        return NetSZServiceFactory.createService(RechargeService::class.java)
                .rechargeQrCode(jsonStr)
                .compose(ResponseTransformer())
    }

    fun reportRechargeStatus(
            orderNo: String,
            rechargeStatus: Int,
            acquireNo: String,
            message: String
    ): Observable<Any> {
        val jsonObject = HashMap<String, Any>()
        jsonObject["orderNo"] = orderNo
        // The status travels under rechargeStatus rather than payStatus as in the payment report,
        // so the two report bodies are not interchangeable.
        jsonObject["rechargeStatus"] = rechargeStatus
        jsonObject["acquireNo"] = acquireNo
        jsonObject["message"] = message
        var jsonStr = JsonUtil.toJsonArray(jsonObject)
        return NetSZServiceFactory.createService(RechargeService::class.java)
                .rechargeResult(jsonStr)
                .compose(ResponseTransformer())
    }

    fun checkRechargeResult(orderNo: String): Observable<CheckRechargeResult> {
        val jsonObject = HashMap<String, Any>()
        jsonObject["orderNo"] = orderNo
        val jsonStr = JsonUtil.toJsonArray(jsonObject)
        return NetSZServiceFactory.createService(RechargeService::class.java)
                .queryRechargeResult(jsonStr)
                .compose(ResponseTransformer())
    }

}
