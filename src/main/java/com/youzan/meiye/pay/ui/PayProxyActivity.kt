/*
 * Routes one payment request either to a dedicated payment screen or completes it inside this
 * screen. initData reads the pay input and payment type from the intent, rejects bad input, then
 * does one of three things: checks the card-swipe status, fetches the order detail when the amount
 * to pay is zero or less, or forwards straight away. The order detail then decides between an
 * immediate pay or recharge call with a bank account type, a card-swipe flow, or forwarding. Every
 * success ends on the pay success screen, and every failure shows a dialog whose button finishes
 * the activity. The Rx subscriptions held in fields are released in onDestroy.
 */
package com.youzan.meiye.pay.ui

import android.content.DialogInterface
import android.os.Bundle
import com.youzan.cashier.support.core.SwipeCardEntity
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.base.NoToolbarActivity
import com.youzan.meiye.common.model.order.OrderPayEntity
import com.youzan.meiye.common.utils.PayUtil
import com.youzan.meiye.common.utils.SwipeCardUtil
import com.youzan.meiye.common.web.ZanWebViewActivity
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.pay.R
import com.youzan.meiye.pay.gathering.SwipeCardSuccessPresenter
import com.youzan.meiye.pay.checkout.PayPresenter
import com.youzan.meiye.pay.checkout.PayProxyPresenter
import com.youzan.meiye.pay.recharge.RechargePresenter
import com.youzan.meiye.pay.ui.pay.CashPayActivity
import com.youzan.meiye.pay.ui.pay.MemberPayActivity
import com.youzan.meiye.pay.ui.recharge.CashRechargeActivity
import com.youzan.meiye.payapi.model.CheckPayResult
import com.youzan.meiye.payapi.model.CheckRechargeResult
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.ui.common.DialogHelper
import com.youzan.meiye.ui.common.ToastHelper
import com.youzan.mobile.analytics.Analytics
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.mobile.zannet.exception.NetException
import com.youzan.mobile.zannet.f.SilentSubscriber
import com.youzan.pay.sdk.bean.PayResult
import com.youzan.pay.sdk.bean.PrintInfo
import com.youzan.router.annotation.Nav
import rx.Subscriber
import rx.Subscription
import rx.internal.util.SubscriptionList

/**
 * Implements three view interfaces so that all three presenters call back into this one activity.
 */
@AutoLifePresenterClass
@Nav("//pay/pay_proxy")
class PayProxyActivity : NoToolbarActivity(), PayPresenter.PayView, PayProxyPresenter.PayProxyView, RechargePresenter.RechargeView {
	@AutoLifePresenter
	private var swipeCardPresenter: PayProxyPresenter? = null
	@AutoLifePresenter
	private var cashPayPresenter: PayPresenter? = null
	@AutoLifePresenter
	private var rechargePresenter: RechargePresenter? = null

	/**
	 * Read with getInt, which yields 0 when the extra is missing, so a missing type fails
	 * isAvailablePayment.
	 */
	private var paymentType: Int? = null
	/**
	 * Set only by showOrderDetail, so code that dereferences it with !! relies on that callback
	 * having run first.
	 */
	private var orderDetail: OrderDetailEntity? = null
	/**
	 * Shared by every path; setBankAccountType writes bankAccountType here before calling the pay
	 * or recharge presenter.
	 */
	private var payInputEntity: PayInputEntity? = null
	/**
	 * Filled only by a successful swipe result; stays null on other paths when handed to the
	 * success screen.
	 */
	private var printInfo: PrintInfo? = null
	/**
	 * Kept apart from the list below so that starting a new swipe can cancel just the previous
	 * swipe.
	 */
	private var swipeCardSubscription: Subscription? = null
	private val subscriptions: SubscriptionList = SubscriptionList()

	/**
	 * 1，第三方支付
	 * 2，现金支付
	 * 3，刷卡支付
	 * 4，会员支付
	 */
	private val isAvailablePayment: () -> Boolean = {
		paymentType == 2 || paymentType == 3 || paymentType == 1 || paymentType == 4
	}

	/**
	 * Forwards the same entity under the same key it was read from, then finishes so that back
	 * navigation skips this screen.
	 */
	private fun startPayActivity(cls: Class<*>) {
		val bundle = Bundle()
		bundle.putParcelable("pay_input_entity", payInputEntity)
		openActivity(cls, bundle)
		finish()
	}

	private val isSwipeCardPayment: () -> Boolean = {
		paymentType == 3
	}
	/**
	 * A null amount counts as 0, so null or 0 gives true, while 1 gives false.
	 */
	private val isNeedCashPayment: (realPay: Long?) -> Boolean = {
		(it ?: 0) <= 0
	}

	/**
	 * The presenters answer through onPayResult, showRechargeResult, onPayError or showError. When
	 * orderDetail is null the equality check is false, so the code takes the pay branch.
	 */
	private fun setBankAccountType(bankAccountType: Int) {
		ZanLog.info(logTag, "pay: " + bankAccountType)
		payInputEntity!!.bankAccountType = bankAccountType
		if (orderDetail?.isRechargeOrder() == true) {
			rechargePresenter?.recharge(payInputEntity!!)
		} else {
			cashPayPresenter?.pay(payInputEntity!!)
		}
	}

	/**
	 * Payment type 3, or type 4 on a recharge, reaches the last branch, which shows an error toast
	 * and finishes.
	 */
	private fun dispatchByPaymentType(isRecharge: Boolean) {
		ZanLog.info(logTag, "dispatchActivity:mPaymentType= $paymentType,isRecharge=$isRecharge")
		if (paymentType == 2) {
			Analytics.getInstance().onEvent(getContext(), "pay_account_type", "cash")
			if (isRecharge) {
				startPayActivity(CashRechargeActivity::class.java)
			} else {
				startPayActivity(CashPayActivity::class.java)
			}
		} else if (paymentType == 1) {
			Analytics.getInstance().onEvent(getContext(), "pay_account_type", "third_pay")
			startPayActivity(ThirdPayActivity::class.java)
		} else if (paymentType == 4 && !isRecharge) {
			Analytics.getInstance().onEvent(getContext(), "pay_account_type", "member_pay")
			startPayActivity(MemberPayActivity::class.java)
		} else {
			//刷卡走了另外逻辑
			ZanLog.error(logTag, "不支持的支付方式 paymentType=$paymentType, PayEntity${JsonUtil.toJson(payInputEntity)}")
			ToastHelper.showToast(R.string.payment_error)
			finish()
		}
	}

	/**
	 * Uploads nothing, without notice, unless both the card number and the order detail are
	 * present.
	 */
	private fun submitAuthCode(authCode: String?) {
		val orderDetail = this.orderDetail
		if (authCode != null && orderDetail != null) {
			swipeCardPresenter?.uploadCardInfo(orderDetail.orderNo, authCode, orderDetail.isRechargeOrder())
		}
	}

	/**
	 * An empty message falls back to the default text; the single button closes this screen.
	 */
	private fun showPayFailDialog(message: String) {
		val showMessage = if (message.isEmpty()) {
			getString(R.string.pay_fail_default_msg)
		} else {
			message
		}
		DialogHelper.createMessageDialog(this, showMessage, getString(R.string.positive),
				DialogInterface.OnClickListener { _, _ ->
					finish()
				}, false)
	}

	/**
	 * The received amount comes from the input entity, and the channel is whatever account type
	 * was set last.
	 */
	private fun navigateToPaySuccess() {
		val orderPayEntity = OrderPayEntity()
		orderPayEntity.receivePay = payInputEntity!!.realPayMoney
		orderPayEntity.channelType = payInputEntity!!.bankAccountType
		PaySuccessActivity.start(this, orderDetail, orderPayEntity, printInfo)
	}

	/**
	 * Only status 2 continues to the order lookup, whose result arrives in showOrderDetail; any
	 * other value shows the not-active dialog.
	 */
	override fun showSwipeCardStatus(status: Int) {
		ZanLog.info(logTag, "getSwipeCardStatusSuccess=$status")
		when (status) {
			2 -> {
				swipeCardPresenter?.getOrderInfo(payInputEntity!!.orderNo)
			}
			else -> {
				showSwipeCardNotActiveDialog()
			}
		}
	}

	/**
	 * The zero-amount check comes first. For example, realPay 0 with payment type 3 calls
	 * setBankAccountType(201) without any card swipe.
	 */
	override fun showOrderDetail(orderDetail: OrderDetailEntity?) {
		ZanLog.info(logTag, "getOrderInfoSuccess: orderNo=${orderDetail?.orderNo}")
		this.orderDetail = orderDetail
		if (isNeedCashPayment(this.orderDetail?.realPay)) {
			//如果实付金额是0 或者小于0,走现金支付，接口调用
			Analytics.getInstance().onEvent(getContext(), "pay_account_type", "cash")
			setBankAccountType(201)
		} else if (isSwipeCardPayment()) {
			Analytics.getInstance().onEvent(getContext(), "pay_account_type", "swipe_card")
			//刷卡支付
			subscriptions.add(PayUtil.getCashierStatus(this)
					.subscribe(object : SilentSubscriber<Int>() {
						override fun onNext(i: Int) {
							super.onNext(i)
							setBankAccountType(i)
						}

						override fun onNetError(e: NetException) {
							super.onNetError(e)
							// Recharge orders report through showError and other orders through
							// onPayError, so each logs its own analytics event before the same
							// dialog.
							if (this@PayProxyActivity.orderDetail?.isRechargeOrder() == true) {
								showError(e.message ?: "")
							} else {
								onPayError(e.message ?: "")
							}
						}
					}))
		} else {
			//正常支付
			dispatchByPaymentType(this.orderDetail?.isRechargeOrder() ?: false)
		}
	}

	/**
	 * Also called directly by the swipe flow with a CheckPayResult built from the input's bank
	 * account type.
	 */
	override fun onPayResult(checkPayResult: CheckPayResult) {
		ZanLog.info(logTag, "paySuccess result ${JsonUtil.toJson(checkPayResult)}")
		Analytics.getInstance().onEvent(getContext(), "pay_result", "success")
		navigateToPaySuccess()
	}

	override fun showRechargeResult(checkRechargeResult: CheckRechargeResult) {
		//充值成功
		ZanLog.info(logTag, "rechargeSuccess result${JsonUtil.toJson(checkRechargeResult)}")
		Analytics.getInstance().onEvent(getContext(), "recharge_result", "success")
		navigateToPaySuccess()
	}

	/**
	 * Shows the same dialog as showPayFailDialog but sends no analytics event.
	 */
	override fun showPreparePayError(msg: String) {
		ZanLog.error(logTag, "preparePayFail: %s", msg)
		val showMessage = if (msg.isEmpty()) {
			getString(R.string.pay_fail_default_msg)
		} else {
			msg
		}
		DialogHelper.createMessageDialog(this, showMessage, getString(R.string.positive),
				DialogInterface.OnClickListener { _, _ ->
					finish()
				}, false)
	}

	override fun setLoading(loading: Boolean) {

	}

	override fun onPayError(msg: String) {
		ZanLog.error(logTag, "payFail $msg")
		Analytics.getInstance().onEvent(getContext(), "pay_result", "error")
		showPayFailDialog(msg)
	}

	/**
	 * Builds the swipe request from orderDetail, which must be non-null here. realPay is passed as
	 * an Int and also formatted in yuan for both amount fields.
	 */
	override fun onAssetDetailNo(assetDetailNo: String) {
		ZanLog.info(logTag, "prepareSwipeCardSuccess $assetDetailNo")
		val swipeCardEntity = SwipeCardEntity(orderDetail?.realPay?.toInt() ?: 0,//实付金额
				assetDetailNo,
				AmountUtil.formatYuan(orderDetail!!.realPay),//交易金额
				orderDetail?.getOrderItemNumSum().toString(),//商品数量
				AmountUtil.formatYuan(orderDetail!!.realPay),//交易总额
				"",//折扣优惠
				""//备注
		)
		// Cancels any earlier swipe so that only the latest one delivers results here.
		swipeCardSubscription?.unsubscribe()
		swipeCardSubscription = SwipeCardUtil.swipeCard(this, swipeCardEntity, payInputEntity?.orderNo,
				orderDetail!!.isRechargeOrder())
				.subscribe(object : Subscriber<PayResult?>() {
					override fun onCompleted() {
						ZanLog.error(logTag, "prepareSwipeCardSuccess onCompleted  assetDetailNo=$assetDetailNo")
					}

					override fun onError(e: Throwable?) {
						// The isUnsubscribed check drops results that arrive after a cancellation
						// from onDestroy or a newer swipe.
						if (!isUnsubscribed) {
							ZanLog.error(logTag, e, "onError assetDetailNo=$assetDetailNo")
							Analytics.getInstance().onEvent(getContext(), "card_pay_result", "error")
							showPayFailDialog(getString(R.string.card_payment_swipe_fail) + e?.message)
						}
					}

					override fun onNext(t: PayResult?) {
						ZanLog.info(logTag, "prepareSwipeCardSuccess assetDetailNo=" + assetDetailNo
								+ " onNext data= " + JsonUtil.toJson(t))
						if (!isUnsubscribed) {
							// On success the card number is uploaded, the print info kept, and
							// onPayResult reused for the navigation. Otherwise the result message
							// is appended to the swipe-failure text.
							if (t != null && t.isSuccess()) {
								Analytics.getInstance().onEvent(getContext(), "card_pay_result", "success")
								ToastHelper.showToast(R.string.card_payment_swipe_success)
								submitAuthCode(t.getCardNumber())
								printInfo = t.getPrintInfo()
								onPayResult(CheckPayResult(payInputEntity!!.bankAccountType))
							} else {
								Analytics.getInstance().onEvent(getContext(), "card_pay_result", "error")
								showPayFailDialog(getString(R.string.card_payment_swipe_fail) + t?.getMessage())
							}
						}
					}
				})
	}

	/**
	 * The first button opens a web page and the second only finishes; either way this screen
	 * closes.
	 */
	private fun showSwipeCardNotActiveDialog() {
		ZanLog.info(logTag, "swipe card not active or unknown status: showSwipeCardDialogForOther")
		Analytics.getInstance().onEvent(getContext(), "pay_proxy", "pay_dialog_pos_not_active")
		DialogHelper.createTwoButtonDialog(
				this,
				getString(R.string.payment_swipe_card_dialog_title),
				getString(R.string.payment_swipe_card_dialog_message_app),
				getString(R.string.payment_swipe_card_dialog_go),
				getString(R.string.payment_swipe_card_dialog_know),
				DialogInterface.OnClickListener { dialog, which ->
					openGoodsWebView()
				},
				DialogInterface.OnClickListener { dialog, which ->
					finish()
				},
				false
		)
	}

	/**
	 * Passes a fixed URL to the web view under the "WEB_VIEW_URL" key and finishes.
	 */
	private fun openGoodsWebView() {
		val bundle = Bundle()
		val goodsUrl = "https://shop.example/v2/goods/2xlair2sj9gv5?scan=1&from=groupmessage&sf=wx_sm"
		bundle.putString("WEB_VIEW_URL", goodsUrl)
		openActivity(ZanWebViewActivity::class.java, bundle)
		finish()
	}

	/**
	 * Handles recharge failures with the same dialog as pay failures, but logs and tracks them as
	 * recharge errors.
	 */
	override fun showError(msg: String) {
		ZanLog.error(logTag, "rechargeFail:%s", msg)
		Analytics.getInstance().onEvent(getContext(), "recharge_result", "error")
		showPayFailDialog(msg)
	}

	/**
	 * Creates the presenters here so they exist before initData calls them.
	 */
	override fun onBeforeCreate() {
		swipeCardPresenter = PayProxyPresenter()
		cashPayPresenter = PayPresenter()
		rechargePresenter = RechargePresenter()
	}

	override fun getContainerLayoutId(): Int {
		return 0
	}

	override fun initViews() {
		SwipeCardSuccessPresenter.uploadPending()
	}

	/**
	 * A null entity, an empty orderNo or a type outside 1 to 4 ends with a toast. A non-swipe
	 * payment with a zero amount takes the order lookup so that showOrderDetail can pay at once. A
	 * positive amount is forwarded, reading "pay_is_recharge" with a default of false.
	 */
	override fun initData() {
		val intent = intent
		if (null != intent && null != intent.extras) {
			payInputEntity = intent.extras.getParcelable("pay_input_entity")
			paymentType = intent.extras.getInt("payment_type")
			if (payInputEntity == null
					|| payInputEntity?.orderNo.isNullOrEmpty()
					|| !isAvailablePayment()) {
				ZanLog.error(logTag, "intent_error payEntity=" + JsonUtil.toJson(payInputEntity) +
						",paymentType=$paymentType")
				ToastHelper.showToast(R.string.intent_error)
				finish()
				return
			}
			if (isSwipeCardPayment()) {
				swipeCardPresenter?.checkSwipeCardStatus()
			} else {
				if (isNeedCashPayment(payInputEntity?.realPayMoney)) {
					swipeCardPresenter?.getOrderInfo(payInputEntity!!.orderNo)
				} else {
					dispatchByPaymentType(intent.extras.getBoolean("pay_is_recharge", false))
				}
			}
		} else {
			ToastHelper.showToast(R.string.intent_error)
			finish()
		}
	}

	/**
	 * Cancels the current swipe and every subscription in the list, so late results are dropped.
	 */
	override fun onDestroy() {
		super.onDestroy()
		swipeCardSubscription?.unsubscribe()
		subscriptions.unsubscribe()
	}
}
