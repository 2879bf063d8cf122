/*
 * Shows a recharge QR code and waits for the payment result. A fetched code starts two things: a
 * deadline countdown and a status poll. The poll is a one-shot 2-second delay that is armed again
 * after each pending answer or network error. Three pieces of state work together:
 * timerSubscription holds the pending delay, countDownTimer holds the deadline, and subscriptions
 * holds the network requests. A final status cancels the countdown and ends polling by not
 * re-arming it. The deadline firing cancels the delay and the requests and then shows a timeout.
 * detach tears down all three.
 */
package com.youzan.meiye.pay.recharge

import android.os.CountDownTimer
import com.youzan.meiye.base.AppHolder
import com.youzan.meiye.base.presenter.IPresenter
import com.youzan.meiye.base.presenter.IView
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.pay.R
import com.youzan.meiye.payapi.RechargeApi
import com.youzan.meiye.payapi.model.CheckRechargeResult
import com.youzan.meiye.payapi.model.GetQrCodeResult
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.mobile.zannet.exception.NetException
import com.youzan.mobile.zannet.f.ContextSubscriber
import com.youzan.mobile.zannet.f.ProgressSubscriber
import com.youzan.mobile.zannet.transformer.DefaultTransformer
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.TimeUnit

class GetRechargeQrCodePresenter : IPresenter<IView> {
    /**
     * Holds at most one pending 2-second delay, which schedulePolling replaces each time.
     */
    private var timerSubscription: Subscription? = null

    private var view: GetRechargeQrCodeView? = null
    private var countDownTimer: CountDownTimer? = null

    private val subscriptions = CompositeSubscription()
    /**
     * The countdown length in milliseconds. It starts at 180 s and is replaced only by a positive
     * server timeout, which then stays for later codes. A timeout of 60000 gives a 60 s countdown,
     * while 0 keeps the current value.
     */
    private var timeoutMillis = 180_000
    private val TAG = "GetRechargeQrCodePresenter"


    private fun cancelPolling() {
        timerSubscription?.unsubscribe()
        timerSubscription = null
    }

    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun schedulePolling(orderNo: String) {
        // Cancelling first keeps a single poll chain, so there is never more than one delay
        // waiting at a time.
        cancelPolling()
        // timer fires once and does not repeat. The next delay is armed only after the previous
        // status request answers, so this chain never runs two status requests at once.
        timerSubscription = Observable.timer(2, TimeUnit.SECONDS)
                .compose(DefaultTransformer<Long>())
                .subscribe(object : Action1<Long> {
                    override fun call(t: Long?) {
                        requestRechargeStatus(orderNo)
                    }

                })
    }

    private fun requestRechargeStatus(orderNo: String) {
        // Adding the request to the composite lets the countdown's finish or detach cancel a
        // status check that is still in flight.
        subscriptions.add(RechargeApi.checkRechargeResult(orderNo)
                .subscribe(object : ContextSubscriber<CheckRechargeResult>(view?.context) {
                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(TAG, e, "requestOrderRechargeStatus Error orderNo=$orderNo")
                        // Network errors are retried every 2 seconds with no limit. Only the
                        // countdown or detach stops them.
                        schedulePolling(orderNo)
                    }

                    override fun onNext(checkResult: CheckRechargeResult) {
                        ZanLog.error(TAG, "requestOrderRechargeStatus onNext orderNo=$orderNo,result= ${checkResult.rechargeStatus}")
                        // Complete shows the result, and fail reuses showTimeout with the failure
                        // message. Any other status polls again, and both final branches leave
                        // polling stopped.
                        when {
                            checkResult.isStatusComplete() -> {
                                cancelCountdown()
                                view?.showRechargeResult(checkResult)
                            }
                            checkResult.isStatusFail() -> {
                                cancelCountdown()
                                val msg = AppHolder.getInstance().getString(R.string.pay_fail_default_msg)
                                view?.showTimeout(msg)
                            }
                            else -> schedulePolling(orderNo)
                        }
                    }
                }))
    }

    private fun startCountdown(orderNo: String) {
        // Polling starts before the countdown is built, so the first status check happens 2
        // seconds after the code is shown.
        schedulePolling(orderNo)
        // Any earlier timer is cancelled, so each QR code gets a new timer built with its own
        // timeout.
        cancelCountdown()
        countDownTimer = object : CountDownTimer(timeoutMillis.toLong(), 1000) {
            // Ticks every 1000 ms are ignored, and only the finish matters.
            override fun onTick(p0: Long) {}

            override fun onFinish() {
                cancelPolling()
                // Clears every request in the composite, including any QR-code fetch still
                // pending.
                subscriptions.clear()
                val msg = AppHolder.getInstance().getString(R.string.pay_timeout_default_msg)
                view?.showTimeout(msg)
            }
        }
        countDownTimer?.start()
    }

    fun setView(view: GetRechargeQrCodeView) {
        this.view = view
    }

    fun getRechargeQrCode(orderNo: String) {
        ZanLog.info(TAG, "getRechargeQrCode orderNo=$orderNo")
        subscriptions.add(RechargeApi.getRechargeQrCode(orderNo)
                .subscribe(object : ProgressSubscriber<GetQrCodeResult>(view?.context, true) {
                    override fun onNext(getQrCodeResult: GetQrCodeResult) {
                        ZanLog.info(TAG, "getRechargeQrCode onNext orderNo=$orderNo ,${JsonUtil.toJson(getQrCodeResult)}")
                        view?.showQrCode(getQrCodeResult)
                        // When getRechargeQrCode is called again, both the countdown and the
                        // polling restart, because each cancels its predecessor.
                        if (getQrCodeResult.timeout > 0) {
                            timeoutMillis = getQrCodeResult.timeout
                        }
                        startCountdown(orderNo)
                    }

                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(TAG, e, "getRechargeQrCode Error orderNo=$orderNo")
                        // On error neither the countdown nor polling is started.
                        view?.showError(e.message ?: "")
                    }
                }))

    }

    override fun attach(view: IView) {
        setView(view as GetRechargeQrCodeView)
    }

    override fun detach() {
        subscriptions.clear()
        cancelPolling()
        cancelCountdown()
    }

    interface GetRechargeQrCodeView : IView {
        fun showRechargeResult(result: CheckRechargeResult)
        fun showQrCode(qrCode: GetQrCodeResult)
        fun showError(message: String)
        fun showTimeout(message: String)
    }
}
