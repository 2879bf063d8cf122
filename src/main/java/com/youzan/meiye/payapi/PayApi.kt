/*
 * Turns payment calls into requests on PayService2. Each method packs its arguments into a JSON
 * string, hands it to one service method and composes the result with ResponseTransformer, so
 * callers get an rx Observable of the model type. The direct payment body is the Gson form of a
 * PayInputEntity. Every other body is a HashMap of named fields passed through
 * JsonUtil.toJsonArray. No state is kept between calls and a service is created on each call, so
 * the methods can be called in any order.
 */
package com.youzan.meiye.payapi

import com.google.gson.Gson
import com.youzan.meiye.base.network.ServiceFactory as NetSZServiceFactory
import com.youzan.meiye.base.network.mapper.ResponseTransformer
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.payapi.model.CheckPayResult
import com.youzan.meiye.payapi.model.GetQrCodeResult
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.payapi.model.PayResult
import com.youzan.meiye.payapi.model.PosSetting
import com.youzan.meiye.payapi.recharge.PayService2
import rx.Observable
import java.util.HashMap

object PayApi {

    /**
     * Sends the entity's Gson form as it is, with no field map built. Renaming a PayInputEntity
     * field therefore changes the request body.
     */
    fun pay(payInputEntity: PayInputEntity): Observable<PayResult> {
        val json = Gson().toJson(payInputEntity)
        return NetSZServiceFactory.createService(PayService2::class.java)
            .directPay(json)
            .compose(ResponseTransformer())
    }

    fun getQrCode(orderNo: String): Observable<GetQrCodeResult> {
        val jsonObject: HashMap<String, Any> = HashMap<String, Any>()
        jsonObject["orderNo"] = orderNo
        val jsonStr = JsonUtil.toJsonArray(jsonObject)
        return NetSZServiceFactory.createService(PayService2::class.java)
            .scanQrPay(jsonStr)
            .compose(ResponseTransformer())
    }

    fun checkPayResult(
        orderNo: String,
        payType: Int = 102
    ): Observable<CheckPayResult> {
        val jsonObject: HashMap<String, Any> = HashMap<String, Any>()
        jsonObject["orderNo"] = orderNo
        val jsonStr = JsonUtil.toJsonArray(jsonObject)
        val service = NetSZServiceFactory.createService(PayService2::class.java)
        //扫码查询结果
        return service.queryPayResult(jsonStr)
            .compose(ResponseTransformer())
    }

    /**
     * Sends orderNo, payStatus, acquireNo and message together under exactly these keys. The
     * payload is typed Any, so callers get no model back.
     */
    fun reportPayStatus(
        orderNo: String,
        payStatus: Int,
        acquireNo: String,
        message: String
    ): Observable<Any> {
        val jsonObject: HashMap<String, Any> = HashMap<String, Any>()
        jsonObject["orderNo"] = orderNo
        jsonObject["payStatus"] = payStatus
        jsonObject["acquireNo"] = acquireNo
        jsonObject["message"] = message
        val jsonStr = JsonUtil.toJsonArray(jsonObject)
        return NetSZServiceFactory.createService(PayService2::class.java)
            .submitPayResult(jsonStr)
            .compose(ResponseTransformer())
    }

    fun payByBankCard(
        orderNo: String,
        cardNo: String,
        deviceSn: String,
        isCharge: Boolean
    ): Observable<Any> {
        val jsonObject = HashMap<String, Any>()
        jsonObject["orderNo"] = orderNo
        // The card number goes out under bankCardNo and the device serial under snCode. The POS
        // methods below name the same serial posSNCode or sn, so these keys are not
        // interchangeable.
        jsonObject["bankCardNo"] = cardNo
        jsonObject["snCode"] = deviceSn
        val jsonStr = JsonUtil.toJsonArray(jsonObject)
        val iStringData = NetSZServiceFactory.createService(PayService2::class.java)
        // isCharge only picks the endpoint, and both branches send the same body. For example,
        // true uploads it as a recharge result and false uploads it as a consumption result.
        val observable = if (isCharge) {
            //充值
            iStringData.uploadPosRechargeResult(jsonStr)
        } else {
            //消费
            iStringData.uploadPosPayResult(jsonStr)
        }

        return observable.compose(ResponseTransformer())

    }

    /**
     * Asks for the device's activation status, which comes back from the transformed stream as a
     * bare Int.
     */
    fun getPosStatus(deviceSn: String): Observable<Int> {
        val jsonObject = HashMap<String, Any>()
        jsonObject["posSNCode"] = deviceSn
        val jsonStr = JsonUtil.toJsonArray(jsonObject)
        return NetSZServiceFactory.createService(PayService2::class.java)
            .getPosActivatedStatus(jsonStr)
            .compose(ResponseTransformer())
    }

    fun getPosSetting(deviceSn: String): Observable<PosSetting> {
        val jsonObject = HashMap<String, Any>()
        jsonObject["sn"] = deviceSn
        val jsonStr = JsonUtil.toJsonArray(jsonObject)
        return NetSZServiceFactory.createService(PayService2::class.java)
            .getPos(jsonStr)
            .compose(ResponseTransformer())
    }

}
