/*
 * Shows a payment QR code for an order and waits for it to be paid. requestQrCode loads the code
 * and hands it to the view, then starts both a two-second poll of checkPayResult and a
 * CountDownTimer set to the server's timeout. Each poll reports completion or failure, or
 * schedules the next poll, and network errors reschedule too. The timer's onFinish stops polling
 * and reports a timeout. Every start cancels the previous one, so pollSubscription and
 * timeoutTimer each hold at most one live instance, and detach cancels both along with
 * subscriptions.
 */
package com.youzan.meiye.pay.checkout

import android.os.CountDownTimer
import com.youzan.meiye.base.AppHolder
import com.youzan.meiye.base.presenter.IPresenter
import com.youzan.meiye.base.presenter.IView
import com.youzan.meiye.pay.R
import com.youzan.meiye.payapi.PayApi
import com.youzan.meiye.payapi.model.CheckPayResult
import com.youzan.meiye.payapi.model.GetQrCodeResult
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.mobile.zannet.exception.NetException
import com.youzan.mobile.zannet.f.ContextSubscriber
import com.youzan.mobile.zannet.f.ProgressSubscriber
import com.youzan.mobile.zannet.transformer.SchedulerTransformer
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.TimeUnit

class QrCodePresenter: IPresenter<IView> {


    private val subscriptions = CompositeSubscription()
    private val tag = "GetQrCodePresenter"
    private var pollSubscription: Subscription? = null
    private var timeoutTimer:CountDownTimer? = null
    private var view: QrCodeView? = null
    private var timeoutMillis = 180000


    fun setView(view: QrCodeView) {
        this.view = view
    }

    fun requestQrCode(orderNo: String){
        val sub = PayApi.getQrCode(orderNo)
                .subscribe(object : ProgressSubscriber<GetQrCodeResult>(view?.context,true){
                    override fun onNext(t: GetQrCodeResult) {
                        view?.onQrCodeLoaded(t)
                        // timeoutMillis has to be set before startTimeout, which reads it when
                        // building the timer. For example, t.timeout = 120000 gives a two-minute
                        // timer.
                        timeoutMillis = t.timeout
                        startTimeout(orderNo)
                    }
                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(tag,e,"getPayQrCode error orderNo= $orderNo")
                        view?.onQrCodeError(e.message ?: "")
                    }
                })
        subscriptions.add(sub)
    }

    private fun cancelPolling() {
        pollSubscription?.unsubscribe()
        pollSubscription = null
    }

    private fun cancelTimeout() {
        timeoutTimer?.cancel()
        timeoutTimer = null
    }

    // starts polling the pay state and reports a timeout once timeoutMillis have passed
    private fun startTimeout(orderNo: String) {
        startPolling(orderNo)
        // Any earlier timer is cancelled, so each QR code gets a new timer built with its own
        // timeout.
        cancelTimeout()
        // The android.os CountDownTimer calls onTick every 1000 ms and onFinish once timeoutMillis
        // have passed; only onFinish does any work here.
        timeoutTimer = object : CountDownTimer(timeoutMillis.toLong(),1000){
            override fun onFinish() {
                cancelPolling()
                // Clearing subscriptions drops any check still in flight, so its result cannot
                // reach the view after the timeout message.
                subscriptions.clear()
                view?.onPayTimeout(AppHolder.getInstance().getString(R.string.pay_timeout_default_msg))
            }
            override fun onTick(millisUntilFinished: Long) {

            }
        }
        timeoutTimer?.start()
    }

    // checks the pay state once after two seconds
    private fun startPolling(orderNo: String) {
        cancelPolling()
        // The timer is held in pollSubscription and not in subscriptions, which is why onFinish
        // and detach call cancelPolling.
        pollSubscription = Observable.timer(2,TimeUnit.SECONDS)
                .compose(SchedulerTransformer())
                .subscribe{
                    checkPayState(orderNo)
                }
    }

    private fun checkPayState(orderNo: String){
        ZanLog.info(tag,"check pay state start orderNo=$orderNo")
        val sub = PayApi.checkPayResult(orderNo)
                .subscribe(object: ContextSubscriber<CheckPayResult>(view?.context){
                    override fun onNext(t: CheckPayResult) {
                        ZanLog.info(tag,"check pay state checking orderNo=$orderNo,result=${t.payStatus}")
                        // Complete or fail cancels the timeout and schedules no further poll,
                        // which ends the cycle. Any other status polls again after two seconds.
                        if(t.isStatusComplete()){
                            cancelTimeout()
                            view?.onPayResult(t)
                        }else if(t.isStatusFail()){
                            cancelTimeout()
                            // A failed payment goes through onPayTimeout with the fail message in
                            // place of the timeout one.
                            view?.onPayTimeout(AppHolder.getInstance().getString(R.string.pay_fail_default_msg))
                        }else{
                            startPolling(orderNo)
                        }
                    }
                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(tag,e,"check pay result")
                        // Network errors are retried like an unfinished status; only the timer, a
                        // final status or detach stops the loop.
                        startPolling(orderNo)
                    }
                })
        subscriptions.add(sub)
    }

    override fun attach(view: IView) {
        setView(view as QrCodeView)
    }

    override fun detach() {
        subscriptions.clear()
        cancelPolling()
        cancelTimeout()
    }

    interface QrCodeView: IView {

        fun onPayResult(checkPayResult: CheckPayResult)
        fun onQrCodeLoaded(result: GetQrCodeResult)
        fun onQrCodeError(msg: String)
        fun onPayTimeout(msg: String)
    }
}
