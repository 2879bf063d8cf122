/*
 * Records a cash recharge against an order. The activity takes a PayInputEntity from the intent,
 * loads the order detail, lets the user enter an amount, and submits the recharge. onBeforeCreate
 * creates both presenters. initData checks that the intent has an order number, then sets account
 * type 201 and calls loadData, which asks OrderDetailPresenter for the order. onOrderDetail stores
 * the order and refreshes the amounts, and getPayAmount exposes its realPay. submitPay copies the
 * entered amount into payInput and calls recharge. A success opens PaySuccessActivity, a recharge
 * error shows a dialog that closes the activity, and a load error shows a retryable error view.
 */
package com.youzan.meiye.pay.ui.recharge

import android.content.DialogInterface
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.model.order.OrderPayEntity
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.pay.R
import com.youzan.meiye.pay.checkout.OrderDetailPresenter
import com.youzan.meiye.pay.recharge.RechargePresenter
import com.youzan.meiye.pay.ui.PaySuccessActivity
import com.youzan.meiye.pay.ui.amount.AmountInputActivity
import com.youzan.meiye.payapi.model.CheckRechargeResult
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.ui.common.DialogHelper
import com.youzan.meiye.ui.common.ToastHelper
import com.youzan.mobile.zanlog.ZanLog

/**
 * 现金充值
 */
@AutoLifePresenterClass
class CashRechargeActivity : AmountInputActivity(), OrderDetailPresenter.OrderDetailView, RechargePresenter.RechargeView {

    @AutoLifePresenter
    private
    var rechargePresenter: RechargePresenter? = null
    @AutoLifePresenter
    private
    var orderDetailPresenter: OrderDetailPresenter? = null

    /**
     * Null until onOrderDetail delivers the loaded order.
     */
    private var orderDetail: OrderDetailEntity? = null
    /**
     * Read from the intent in initData and then mutated: bankAccountType is set there, and
     * realPayMoney is set on each submit.
     */
    private var payInput: PayInputEntity? = null

    override fun submitPay(realPayMoney: Long) {
        payInput?.realPayMoney = realPayMoney
        // Relies on payInput being non-null, which initData ensures by finishing the activity
        // otherwise.
        rechargePresenter?.recharge(payInput!!)
    }

    override fun onOrderDetail(orderDetail: OrderDetailEntity?) {
        ZanLog.info(logTag, "getOrderInfoSuccess value= " + JsonUtil.toJson(orderDetail))
        hideStatusViews()
        this.orderDetail = orderDetail
        // Stores the order first, so getPayAmount returns its realPay when refreshAmounts runs.
        refreshAmounts(0L)
    }

    /**
     * Returns 0 before the order has loaded, or when the loaded detail is null.
     */
    override fun getPayAmount(): Long {
        val orderDetail = this.orderDetail
        var realPay = 0L
        if (null != orderDetail) {
            realPay = orderDetail.realPay
        }
        return realPay
    }

    override fun showRechargeResult(checkRechargeResult: CheckRechargeResult) {
        ZanLog.info(logTag, "recharge Success value=" + JsonUtil.toJson(checkRechargeResult))
        val entity = OrderPayEntity().apply {
            // Uses the amount the user entered rather than the order's realPay.
            receivePay = payInput!!.realPayMoney
            // A channelType of 0 from the result falls back to the account type initData set, so
            // the success screen receives 201.
            if (checkRechargeResult.channelType != 0) {
                channelType = checkRechargeResult.channelType
            } else {
                channelType = payInput!!.bankAccountType
            }
        }
        PaySuccessActivity.Launcher.start(this, orderDetail, entity)
    }

    override fun onError(errorMsg: String) {
        showErrorView()
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        // Retrying after a load error fetches the order detail again.
        loadData()
    }

    override fun onAssetDetailNo(assetDetailNo: String) {

    }

    override fun showError(msg: String) {
        ZanLog.error(logTag, "payFail: %s", msg)
        var errorMsg = msg
        // An empty message is replaced with the default pay failure text.
        if (errorMsg.isEmpty()) {
            errorMsg = getString(R.string.pay_fail_default_msg)
        }
        // Confirming the dialog closes the activity rather than returning to amount input.
        DialogHelper.createMessageDialog(this@CashRechargeActivity, errorMsg, getString(R.string.positive), DialogInterface.OnClickListener { _, _ ->
            finish()
        }, false)

    }

    override fun onBeforeCreate() {
        rechargePresenter = RechargePresenter()
        orderDetailPresenter = OrderDetailPresenter()
    }

    override fun initData() {
        setTitle(R.string.cash_pay_title)
        payInput = intent.getParcelableExtra("pay_input_entity")
        // Stops early when the entity, its order number, or a blank order number is missing; it
        // shows a toast and finishes without loading anything.
        if (payInput == null || payInput!!.orderNo == null || payInput!!.orderNo.isEmpty()) {
            ZanLog.error(logTag, "intent error")
            ToastHelper.showToast(R.string.intent_error)
            finish()
            return
        }
        // Set only after validation, so the fallback in showRechargeResult sees 201.
        payInput!!.bankAccountType = 201
        loadData()
    }

    fun loadData() {
        // Requires payInput, which initData has already checked before the first call.
        orderDetailPresenter?.getOrderInfo(payInput!!.orderNo)
    }

}
