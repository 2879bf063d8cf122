/*
 * Turns the terminal's cashier setting into a numeric result code and starts the pay flow through
 * the router. getCashierStatus fetches the setting and flatMaps it through CashierSettingFunc,
 * which emits 130, 203 or an error, and isCashierResult recognises those codes plus 204. payOrder
 * copies the order number, amount and recharge flag from an order and hands them to
 * gotoPayActivity. That method packs them into a Bundle and navigates to the pay proxy route.
 */
package com.youzan.meiye.common.utils

import android.content.Context
import android.os.Bundle
import com.youzan.meiye.common.CommonResources
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.pay.sdk.TerminalManager
import com.youzan.pay.sdk.CashierSetting
import com.youzan.router.Navigator
import com.youzan.mobile.zanlog.ZanLog
import rx.Observable
import rx.functions.Func1

object PayUtil {

    private var TAG = "PayUtil"

    fun getCashierStatus(context: Context): Observable<Int> {
        return TerminalManager.getCashier().fetchSetting(context).flatMap(CashierSettingFunc(context))
    }

    /**
     * Holds the Context so that a null setting can be turned into an error carrying a localized
     * message.
     */
    private class CashierSettingFunc(private val context: Context) : Func1<CashierSetting?, Observable<Int>> {
        override fun call(t: CashierSetting?): Observable<Int> {
            return mapSetting(t)
        }

        fun mapSetting(it: CashierSetting?): Observable<Int> {
            if (it != null) {
                // Only device type 1 (WPOS) together with channel type 2 gives 130; every other combination gives 203.
                return if (it.deviceType == 1 && it.channelType == 2) {
                    Observable.just(130)
                } else {
                    Observable.just(203)
                }
            } else {
                // A null setting ends the stream with onError instead of emitting a code.
                return Observable.error<Int>(Exception(context.getString(CommonResources.string.cashier_setting_error_null)))
            }

        }
    }

    /**
     * 204 is accepted although mapSetting never produces it. For example, deviceType 1 with
     * channelType 3 yields 203, which also counts.
     */
    fun isCashierResult(resultCode: Int): Boolean {
        return resultCode == 130 || resultCode == 203 || resultCode == 204
    }

    fun payOrder(context: Context, orderDetailEntity: OrderDetailEntity, paymentType: Int) {
        val orderNo = orderDetailEntity.orderNo
        val realPay: Long
        realPay = orderDetailEntity.realPay
        val recharge = orderDetailEntity.isRechargeOrder
        gotoPayActivity(context, orderNo, realPay, recharge, paymentType)
    }

    fun gotoPayActivity(context: Context, orderNo: String, realPay: Long, recharge: Boolean, paymentType: Int) {
        ZanLog.info(TAG, "gotoPayActivity orderNo=" + orderNo + " ,realPay=" + realPay + ",isRecharge=" + recharge + ",paymentType=" + paymentType)
        val inputEntity = PayInputEntity()
        inputEntity.orderNo = orderNo
        inputEntity.realPayMoney = realPay
        val bundle = Bundle()
        // The bundle keys are plain strings, so whatever reads this bundle must use identical
        // spellings.
        bundle.putParcelable("pay_input_entity", inputEntity)
        bundle.putBoolean("pay_is_recharge", recharge)
        bundle.putInt("payment_type", paymentType)
        val builder = Navigator.Builder(context).setBundle(bundle)

        builder.build().navigate("//pay/pay_proxy")
    }

}
