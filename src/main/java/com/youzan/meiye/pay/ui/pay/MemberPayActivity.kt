/*
 * Member-card payment screen. It reads the payment input from the intent, sets the member-card
 * channel type, loads the order through OrderDetailPresenter, and then fills in the amount due,
 * the buyer's balances and the buyer's profile. The pay button sends the payment input to
 * PayPresenter. Success opens PaySuccessActivity with the order's realPay as the received amount.
 * An order-load error shows an error view whose retry loads again, and a payment error shows a
 * dialog whose button closes the screen.
 */
package com.youzan.meiye.pay.ui.pay

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.base.utils.StringUtil
import com.youzan.meiye.common.base.RxActivity
import com.youzan.meiye.common.model.order.OrderPayEntity
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.pay.R
import com.youzan.meiye.pay.checkout.OrderDetailPresenter
import com.youzan.meiye.pay.checkout.PayPresenter
import com.youzan.meiye.pay.ui.PaySuccessActivity
import com.youzan.meiye.payapi.model.CheckPayResult
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.ui.common.DialogHelper
import com.youzan.meiye.ui.common.ToastHelper
import com.youzan.mobile.zanlog.ZanLog
import android.widget.TextView
import com.youzan.yzimg.YzImgView

/**
 * 会员卡支付
 */
@AutoLifePresenterClass
internal class MemberPayActivity : RxActivity(), OrderDetailPresenter.OrderDetailView, PayPresenter.PayView {

    @AutoLifePresenter
    private var payPresenter: PayPresenter? = null

    @AutoLifePresenter
    private var orderPresenter: OrderDetailPresenter? = null

    private var orderDetail: OrderDetailEntity? = null
    private var payInput: PayInputEntity? = null

    /**
     * Each view is looked up on its first access, so none may be touched before the layout from
     * getContainerLayoutId is in place. The !! makes a missing id fail at that first access rather
     * than later.
     */
    private val btn_pay by lazy { findViewById<View>(R.id.btn_pay)!! }
    private val tv_real_amount by lazy { findViewById<TextView>(R.id.tv_real_amount)!! }
    private val tv_balance by lazy { findViewById<TextView>(R.id.tv_balance)!! }
    private val tv_member_pay_balance_capital by lazy { findViewById<TextView>(R.id.tv_member_pay_balance_capital)!! }
    private val tv_member_pay_balance_gift by lazy { findViewById<TextView>(R.id.tv_member_pay_balance_gift)!! }
    private val tv_member_name by lazy { findViewById<TextView>(R.id.tv_member_name)!! }
    private val tv_member_mobile by lazy { findViewById<TextView>(R.id.tv_member_mobile)!! }
    private val tv_member_no by lazy { findViewById<TextView>(R.id.tv_member_no)!! }
    private val tv_member_url by lazy { findViewById<YzImgView>(R.id.tv_member_url)!! }

    override fun onBeforeCreate() {
        payPresenter = PayPresenter()
        orderPresenter = OrderDetailPresenter()
    }

    override fun getContainerLayoutId() = R.layout.activity_member_pay

    override fun initViews() {
        btn_pay.setOnClickListener {
            // Payment sends payInput as received from the intent plus the channel type. No amount
            // is entered on this screen, and the button does nothing until the order detail is loaded.
            if (orderDetail == null) return@setOnClickListener
            payPresenter?.pay(payInput!!)
        }
    }

    override fun initData() {
        setTitle(R.string.member_pay_title)
        payInput = intent.getParcelableExtra("pay_input_entity")
        // Without an order number nothing can be loaded, so the screen closes before the channel
        // type is set or the order is requested.
        if (payInput?.orderNo == null || payInput!!.orderNo!!.isEmpty()) {
            ZanLog.error(logTag, "intent_error")
            ToastHelper.showToast(R.string.intent_error)
            finish()
            return
        }
        // 会员卡支付的渠道类型
        payInput?.bankAccountType = 120
        loadData()
    }

    /**
     * Also called from onErrorRetry, so a failed order load can be repeated from the error view.
     */
    fun loadData() {
        ZanLog.info(logTag, "orderNo result=" + payInput?.orderNo)
        orderPresenter?.getOrderInfo(payInput!!.orderNo)
    }

    override fun onOrderDetail(t: OrderDetailEntity?) {
        hideStatusViews()
        // Storing orderDetail here is what lets the pay button proceed, and it supplies the
        // received amount later used in onPayResult.
        orderDetail = t
        bindOrderDetail()
    }

    override fun onPayResult(checkPayResult: CheckPayResult) {
        ZanLog.info(logTag, "paySuccess result=" + JsonUtil.toJson(checkPayResult))
        val orderPayEntity = OrderPayEntity()
        // The received amount comes from the order's realPay. orderDetail is non-null here because
        // the pay button returns early until it has been loaded.
        orderPayEntity.receivePay = orderDetail!!.realPay
        // A channel type of 0 in the result means none was reported, so the member-card type set
        // in initData is used instead.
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
        ZanLog.info(logTag, "getOrderInfoFail error $msg")
        showErrorView()
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        loadData()
    }

    override fun onPayError(msg: String) {
        ZanLog.error(logTag, "payFail:%s", msg)
        // An empty message falls back to the default failure text, and the dialog's button
        // finishes the activity.
        DialogHelper.createMessageDialog(this, if (msg.isEmpty()) getString(R.string.pay_fail_default_msg) else msg, getString(R.string.positive), DialogInterface.OnClickListener { dialog, which -> finish() }, false)
    }

    override fun setLoading(isLoading: Boolean) {

    }

    /**
     * 绑定头像、卡号、余额等信息
     */
    private fun bindOrderDetail() {
        // A missing order or buyer value shows as a formatted zero amount rather than leaving the
        // field blank.
        tv_real_amount.setText(AmountUtil.formatAmountWithUnit(orderDetail?.realPay ?: 0))
        tv_balance.setText(AmountUtil.formatAmountWithUnit(orderDetail?.buyer?.prepaidBalance ?: 0))
        tv_member_pay_balance_capital.setText(AmountUtil.formatAmountWithUnit(orderDetail?.buyer?.capitalBalance ?: 0))
        tv_member_pay_balance_gift.setText(AmountUtil.formatAmountWithUnit(orderDetail?.buyer?.giftBalance ?: 0))
        tv_member_name.setText(orderDetail?.buyer?.memberNameWithMemo)
        tv_member_mobile.setText(StringUtil.maskPhone(orderDetail?.buyer?.mobile))
        // Visibility is set in both branches, so the row matches the current buyer whenever the
        // order is bound again.
        if (TextUtils.isEmpty(orderDetail?.buyer?.memberNo)) {
            tv_member_no.visibility = View.GONE
        } else {
            tv_member_no.visibility = View.VISIBLE
            tv_member_no.setText(String.format(getString(R.string.order_detail_member_no_title), orderDetail?.buyer?.memberNo))
        }
        tv_member_url.loadUrl(orderDetail?.buyer?.getAvatarFixed())
    }
}
