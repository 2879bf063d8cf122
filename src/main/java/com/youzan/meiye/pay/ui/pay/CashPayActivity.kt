/*
 * Cash payment screen built on the amount-input base. It reads the payment input from the intent,
 * tags it with the cash channel type and loads the order. The loaded order's realPay becomes the
 * amount due, and the received amount starts at 0. On submit, the entered amount is stored as
 * realPayMoney and sent to PayPresenter. Success opens PaySuccessActivity, an order-load failure
 * shows a retryable error view, and a payment failure shows a dialog whose button closes the
 * screen.
 */
package com.youzan.meiye.pay.ui.pay

import android.content.DialogInterface
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.model.order.OrderPayEntity
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.pay.R
import com.youzan.meiye.pay.checkout.OrderDetailPresenter
import com.youzan.meiye.pay.checkout.PayPresenter
import com.youzan.meiye.pay.ui.PaySuccessActivity
import com.youzan.meiye.pay.ui.amount.AmountInputActivity
import com.youzan.meiye.payapi.model.CheckPayResult
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.ui.common.DialogHelper
import com.youzan.meiye.ui.common.ToastHelper
import com.youzan.mobile.zanlog.ZanLog

/**
 * 现金支付的界面
 */
@AutoLifePresenterClass
internal class CashPayActivity : AmountInputActivity(), OrderDetailPresenter.OrderDetailView, PayPresenter.PayView {

    @AutoLifePresenter
    private var payPresenter: PayPresenter? = null

    @AutoLifePresenter
    private var orderPresenter: OrderDetailPresenter? = null

    private var orderDetail: OrderDetailEntity? = null
    private var payInput: PayInputEntity? = null

    /**
     * Until the order detail arrives, the amount due is 0, so any non-negative entered amount
     * passes the enough-money check.
     */
    override fun getPayAmount() = orderDetail?.realPay ?: 0L

    override fun onBeforeCreate() {
        payPresenter = PayPresenter()
        orderPresenter = OrderDetailPresenter()
    }

    override fun submitPay(amount: Long) {
        payInput?.realPayMoney = amount
        payPresenter?.pay(payInput!!)
    }

    override fun initData() {
        setTitle(R.string.cash_pay_title)
        payInput = intent.getParcelableExtra("pay_input_entity")
        // A missing or empty order number means nothing can be loaded or paid, so the screen
        // closes before the channel type is set or loadData runs.
        if (payInput?.orderNo == null || payInput!!.orderNo!!.isEmpty()) {
            ZanLog.error(logTag, "intent error")
            ToastHelper.showToast(R.string.intent_error)
            finish()
            return
        }
        // 现金支付的渠道类型
        payInput?.bankAccountType = 201
        loadData()
    }

    fun loadData() {
        orderPresenter?.getOrderInfo(payInput!!.orderNo)
    }

    override fun onOrderDetail(t: OrderDetailEntity?) {
        ZanLog.info(logTag, "orderInfo Success value=" + JsonUtil.toJson(t))
        hideStatusViews()
        orderDetail = t
        refreshAmounts(0)
    }

    override fun onPayResult(checkPayResult: CheckPayResult) {
        ZanLog.info(logTag, "pay Success value=" + JsonUtil.toJson(checkPayResult))
        val orderPayEntity = OrderPayEntity()
        // The received amount reported on the success screen is what the cashier entered, which
        // can exceed the order's realPay when change is given.
        orderPayEntity.receivePay = payInput!!.realPayMoney
        // A channel type of 0 in the result is treated as absent, and the cash type set in
        // initData is used instead.
        if (checkPayResult.channelType != 0) {
            orderPayEntity.channelType = checkPayResult.channelType
        } else {
            orderPayEntity.channelType = payInput!!.bankAccountType
        }
        PaySuccessActivity.Launcher.start(this, orderDetail, orderPayEntity)
    }

    override fun onAssetDetailNo(assetDetailNo: String) {

    }

    override fun onError(msg: String) {
        ZanLog.info(logTag, "getOrderInfoFail error=" + msg)
        showErrorView()
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        loadData()
    }

    override fun onPayError(msg: String) {
        ZanLog.error(logTag, "payFail: %s", msg)
        DialogHelper.createMessageDialog(this, if (msg.isEmpty()) getString(R.string.pay_fail_default_msg) else msg, getString(R.string.positive), DialogInterface.OnClickListener { _, _ -> finish() }, false)
    }
}
