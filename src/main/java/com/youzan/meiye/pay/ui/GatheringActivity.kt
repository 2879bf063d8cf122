/*
 * Lets the user key in an amount and collect it through a chosen payment type. Each edit in the
 * number input goes through validate, which mirrors the text into the top view and the payment
 * layout and drops any pending order. Picking a payment type either asks the presenter to create
 * an order or reuses the pending order number, and onOrderCreated then opens the pay screen with
 * that order, amount and type. A pay-success event from the bus clears the input, the shown amount
 * and the pending order.
 */
package com.youzan.meiye.pay.ui

import android.widget.TextView
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.base.utils.IntentDumper
import com.youzan.meiye.common.base.RxActivity
import com.youzan.meiye.common.bus.EventBus
import com.youzan.meiye.common.utils.PayUtil
import com.youzan.meiye.common.widget.PaymentLayout
import com.youzan.meiye.pay.R
import com.youzan.meiye.pay.gathering.GatheringPresenter
import com.youzan.meiye.pay.gathering.GatheringPresenter.GatheringView
import com.youzan.meiye.pay.widget.NumberInputView
import com.youzan.meiye.payapi.PayConstants
import com.youzan.meiye.ui.common.ToastHelper
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.router.annotation.Nav

@AutoLifePresenterClass
@Nav("//pay/gathering")
class GatheringActivity : RxActivity(), PaymentLayout.PaymentSelectListener, GatheringView, NumberInputView.NumberInputValidator {
    @AutoLifePresenter
    private var presenter: GatheringPresenter? = null
    private var paymentType: Int = 0
    private var topShowView: TextView? = null
    private var numberInputView: NumberInputView? = null
    private var paymentLayout: PaymentLayout? = null
    /**
     * Order number from the last created order, reused while the amount stays unchanged so that
     * repeated payment attempts don't create new orders.
     */
    private var pendingOrderNo: String? = null

    private fun initSubscription() {
        compositeSubscription.add(
                EventBus.getInstance().observeIntent().subscribe { intent ->
                    val action = intent?.action
                    ZanLog.info(logTag, "initSubscription action=$action${IntentDumper.dump(intent)}")
                    // Clearing pendingOrderNo here makes the next payment create a fresh order
                    // instead of reusing the one just paid.
                    if (action == PayConstants.paySuccessAction) {
                        numberInputView?.setNumber(null)
                        topShowView?.text = ""
                        pendingOrderNo = null
                    }
                }
        )
    }

    override fun onOrderCreated(orderNo: String) {
        ZanLog.info(logTag, "createOrderSuccess orderNo=$orderNo,paymentType=$paymentType")
        pendingOrderNo = orderNo
        // The amount is read again from the shown text, so it matches the amount the order was
        // created for only while validate has not changed it since.
        PayUtil.gotoPayActivity(this@GatheringActivity, orderNo,
                AmountUtil.parseFen(topShowView!!.text.toString()), false, paymentType)
    }

    override fun validate(value: String): Boolean {
        // Any edit to the amount invalidates the pending order, so its old total is never sent to
        // the pay screen.
        pendingOrderNo = null
        topShowView?.text = value
        paymentLayout?.setPayMoney(AmountUtil.parseFen(topShowView!!.text.toString()))
        // Every value is accepted; the text is shown as typed.
        return true
    }

    override fun setLoading(loading: Boolean) {}

    override fun onPaymentSelected(paymentType: Int) {
        ZanLog.info(logTag, "onPaymentListener paymentType=$paymentType")
        // Proceeds only when the text is non-empty and parses above zero; empty text or "0" shows
        // the empty-input toast instead.
        if (topShowView?.text != null && topShowView!!.text.isNotEmpty() && AmountUtil.parseFen(topShowView!!.text.toString()) > 0L) {
            // Stored for onOrderCreated, which passes this type to the pay screen.
            this.paymentType = paymentType
            if (pendingOrderNo.isNullOrEmpty()) {
                presenter?.createOrder(AmountUtil.parseFen(topShowView!!.text.toString()), 0L)
            } else {
                // Skips the presenter and reuses the order kept from the earlier attempt.
                onOrderCreated(pendingOrderNo!!)
            }
        } else {
            ToastHelper.showToast(R.string.gathering_toast_input_empty)
        }
    }

    override fun onBeforeCreate() {
        presenter = GatheringPresenter()
    }

    override fun getContainerLayoutId(): Int {
        return R.layout.activity_gathering
    }

    override fun initViews() {
        topShowView = viewFinder.findView<TextView>(R.id.tv_top_show)
        numberInputView = viewFinder.findView<NumberInputView>(R.id.layout_number_input)
        paymentLayout = viewFinder.findView<PaymentLayout>(R.id.layout_payment)
        numberInputView?.setNumberInputListener(this)
        paymentLayout?.setPaymentTypes(1, 2, 3)
        paymentLayout?.setPaymentLayoutListener(this)
    }

    override fun initData() {
        setTitle(R.string.gathering_title)
        initSubscription()
    }
}
