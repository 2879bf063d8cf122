/*
 * Sends a payment and then follows it until the server reports a final status or a countdown runs
 * out. For cashier account types, pay only passes the asset detail number to the view. Other types
 * start a CountDownProgressHandler with the server's timeout and call checkPayResult every two
 * seconds through scheduleRetry. A poll either ends with onPayResult or onPayError, or schedules
 * the next poll, and network errors also reschedule. onTimeout and detach both cancel the retry
 * timer and clear subscriptions.
 */
package com.youzan.meiye.pay.checkout

import com.youzan.meiye.base.AppHolder
import com.youzan.meiye.base.presenter.IPresenter
import com.youzan.meiye.base.presenter.IView
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.http.progress.CountDownProgressHandler
import com.youzan.meiye.common.utils.PayUtil
import com.youzan.meiye.pay.R
import com.youzan.meiye.payapi.PayApi
import com.youzan.meiye.payapi.model.CheckPayResult
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.payapi.model.PayResult
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.mobile.zannet.exception.NetException
import com.youzan.mobile.zannet.f.ContextSubscriber
import com.youzan.mobile.zannet.f.ProgressSubscriber
import com.youzan.mobile.zannet.transformer.SchedulerTransformer
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.TimeUnit

class PayPresenter: IPresenter<IView>, CountDownProgressHandler.TimeoutListener{

    private val subscriptions = CompositeSubscription()
    private val tag = "PayPresenter"

    private var timeoutMillis = 60000
    private var countDown: CountDownProgressHandler? = null
    private var view: PayView? = null
    private var retrySubscription: Subscription? = null

    fun setView(view: PayView) {
        this.view = view
    }

    /**
     * The CountDownProgressHandler built in pay gets this presenter as its listener. The retry is
     * cancelled and subscriptions are cleared before the view is told, so no later poll can report
     * after the timeout message.
     */
    override fun onTimeout() {
        stopCountDown()
        cancelRetry()
        subscriptions.clear()
        view?.onPayError(AppHolder.getInstance().getString(R.string.pay_timeout_default_msg))
    }

    private fun stopCountDown() {
        // This only dismisses the progress. countDown is kept until a later pay() replaces this
        // handler.
        countDown?.dismissProgress()
    }

    private fun cancelRetry() {
        retrySubscription?.let {
            it.unsubscribe()
        }
        retrySubscription = null
    }

    // checks the pay state again after two seconds
    private fun scheduleRetry(entity: PayInputEntity) {
        // Cancelling first keeps at most one pending timer, even if scheduleRetry is reached more
        // than once.
        cancelRetry()
        // The timer is held in retrySubscription and not in subscriptions, so subscriptions.clear
        // alone would not stop it; this is why onTimeout and detach also call cancelRetry.
        retrySubscription = Observable.timer(2,TimeUnit.SECONDS)
                .compose(SchedulerTransformer())
                .subscribe{
                    checkPayState(entity)
                }
    }

    private fun checkPayState(entity: PayInputEntity) {
        val orderNo = entity.orderNo
        // Each check adds one more subscription to subscriptions, which grows by one per poll
        // until it is cleared.
        val sub = PayApi.checkPayResult(orderNo,entity.bankAccountType)
                .subscribe(object: ContextSubscriber<CheckPayResult>(view?.context){
                    override fun onNext(t: CheckPayResult) {
                        ZanLog.info(tag,"pay result= ${t.payStatus},orderNo=${entity.orderNo}")
                        // Complete and fail both dismiss the progress and schedule no new timer,
                        // which ends polling. Any other status waits two seconds and checks again.
                        if(t.isStatusComplete()){
                            stopCountDown()
                            view?.onPayResult(t)
                        }else if(t.isStatusFail()){
                            stopCountDown()
                            view?.onPayError(AppHolder.getInstance().getString(R.string.pay_fail_default_msg))
                        }else{
                            scheduleRetry(entity)
                        }
                    }
                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(tag,e,"pay error ${JsonUtil.toJson(entity)}")
                        // A failed check is retried like an unfinished one, so network errors
                        // never end polling by themselves; only a final status, onTimeout or
                        // detach does.
                        scheduleRetry(entity)
                    }
                })
        subscriptions.add(sub)
    }

    fun pay(entity: PayInputEntity){
        ZanLog.info(tag,"pay info = ${JsonUtil.toJson(entity)}")
        val sub = PayApi.pay(entity)
                .subscribe(object: ProgressSubscriber<PayResult>(view?.context,false){
                    override fun onNext(t: PayResult) {
                        ZanLog.info(tag,"pay payResult= ${JsonUtil.toJson(t)}")
                        // Cashier account types need no polling: the view gets the asset detail
                        // number and no countdown starts.
                        if(PayUtil.isCashierResult(entity.bankAccountType)){
                            view?.onAssetDetailNo(t.assetDetailNo)
                        }else{
                            timeoutMillis = t.timeout
                            // The handler is built again on every non-cashier pay, so it uses
                            // t.timeout and the current view.
                            stopCountDown()
                            countDown = CountDownProgressHandler(view?.context,this@PayPresenter,timeoutMillis)
                            countDown?.showProgress()
                            scheduleRetry(entity)
                        }
                    }
                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(tag,e,"pay error ${JsonUtil.toJson(entity)}")
                        // A failed pay request is reported straight to the view, and no countdown
                        // or polling starts.
                        view?.onPayError(e.message ?: "")
                    }
                })
        subscriptions.add(sub)
    }

    override fun attach(view: IView) {
        setView(view as PayView)
    }
    override fun detach() {
        subscriptions.clear()
        stopCountDown()
        cancelRetry()
    }

    interface PayView: IView {
        fun onPayResult(checkPayResult: CheckPayResult)
        fun onPayError(msg: String)
        fun onAssetDetailNo(assetDetailNo: String)
    }
}
