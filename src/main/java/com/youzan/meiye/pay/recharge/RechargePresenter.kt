/*
 * Submits a recharge and, for account types that are not cashier results, waits for the final
 * status. While it waits it shows a countdown progress dialog and polls the status every 2
 * seconds. The presenter is the dialog's TimeoutListener: when the dialog's countdown ends it
 * calls onTimeout, which hides the dialog, stops polling, cancels pending requests and shows a
 * timeout error. Cashier results skip the wait and pass only the asset detail number to the view.
 * pollSubscription, dialog and subscriptions make up the shared state, and detach tears all of it
 * down.
 */
package com.youzan.meiye.pay.recharge

import com.youzan.meiye.base.AppHolder
import com.youzan.meiye.base.presenter.IPresenter
import com.youzan.meiye.base.presenter.IView
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.http.progress.CountDownProgressHandler
import com.youzan.meiye.common.utils.PayUtil
import com.youzan.meiye.pay.R
import com.youzan.meiye.payapi.RechargeApi
import com.youzan.meiye.payapi.model.CheckRechargeResult
import com.youzan.meiye.payapi.model.PayInputEntity
import com.youzan.meiye.payapi.model.RechargeResult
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

class RechargePresenter : IPresenter<IView>, CountDownProgressHandler.TimeoutListener {
    /**
     * Called by the dialog built in recharge, which receives this presenter as its listener. The
     * dialog is hidden first, then pending work is stopped, then the view is told.
     */
    override fun onTimeout() {
        hideDialog()
        cancelPolling()
        subscriptions.clear()
        val msg = AppHolder.getInstance().getString(R.string.pay_timeout_default_msg)
        view?.showError(msg)
    }

    private var pollSubscription: Subscription? = null
    private var dialog: CountDownProgressHandler? = null
    private val TAG = "RechargePresenter"
    private val subscriptions = CompositeSubscription()
    /**
     * Overwritten with rechargeResult.timeout before each dialog is built, so the dialog receives
     * the server's value in milliseconds.
     */
    private var timeoutMillis = 60_000

    private var view: RechargeView? = null

    private fun cancelPolling() {
        pollSubscription?.unsubscribe()
        pollSubscription = null
    }

    /**
     * Uses the same one-shot 2-second delay as the QR flow, and cancels any earlier delay first so
     * only one poll chain exists.
     */
    private fun startPolling(payInputEntity: PayInputEntity) {
        cancelPolling()
        pollSubscription = Observable.timer(2, TimeUnit.SECONDS)
                .compose(DefaultTransformer<Long>())
                .subscribe(object : Action1<Long> {
                    override fun call(t: Long?) {
                        requestRechargeStatus(payInputEntity)
                    }

                })
    }

    private fun hideDialog() {
        // The reference is kept after dismissal, so later calls dismiss the same handler again
        // until recharge replaces it.
        dialog?.dismissProgress()
    }

    /**
     * The whole entity is passed along so every retry polls the same order and logs the full
     * input.
     */
    private fun requestRechargeStatus(payInputEntity: PayInputEntity) {
        val orderNo: String = payInputEntity.orderNo
        subscriptions.add(RechargeApi.checkRechargeResult(orderNo)
                .subscribe(object : ContextSubscriber<CheckRechargeResult>(view?.context) {

                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(TAG, e, "requestOrderRechargeStatus Error Data=${JsonUtil.toJson(payInputEntity)}")
                        // Errors are retried every 2 seconds until onTimeout or detach stops the
                        // chain.
                        startPolling(payInputEntity)
                    }

                    override fun onNext(checkResult: CheckRechargeResult) {
                        ZanLog.info(TAG, "requestOrderRechargeStatus result =${checkResult.rechargeStatus}")
                        // Complete and fail both hide the dialog and do not re-arm the delay,
                        // which ends polling. Any other status waits 2 more seconds.
                        when {
                            checkResult.isStatusComplete() -> {
                                hideDialog()
                                view?.showRechargeResult(checkResult)
                            }
                            (checkResult.isStatusFail()) -> {
                                hideDialog()
                                val msg = AppHolder.getInstance().getString(R.string.pay_fail_default_msg)
                                view?.showError(msg)
                            }
                            else -> {
                                startPolling(payInputEntity)
                            }
                        }
                    }
                }))
    }


    fun setView(view: RechargeView) {
        this.view = view
    }

    fun recharge(payInputEntity: PayInputEntity) {
        ZanLog.info(TAG, "recharge: data=${JsonUtil.toJson(payInputEntity)}")
        subscriptions.add(RechargeApi.recharge(payInputEntity)
                .subscribe(object : ProgressSubscriber<RechargeResult>(view?.context, false) {


                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(TAG, e, "recharge error data=${JsonUtil.toJson(payInputEntity)}")
                        // A failed submission shows the error and starts neither the dialog nor
                        // polling.
                        view?.showError(e.message ?: "")
                    }

                    override fun onNext(rechargeResult: RechargeResult) {
                        ZanLog.info(TAG, "recharge onNext result=${JsonUtil.toJson(rechargeResult)}")
                        // PayUtil.isCashierResult on bankAccountType picks the path. True ends the
                        // flow with the asset detail number. False shows the dialog and starts
                        // polling.
                        if (PayUtil.isCashierResult(payInputEntity.bankAccountType)) {
                            view?.onAssetDetailNo(rechargeResult.assetDetailNo)
                        } else {
                            timeoutMillis = rechargeResult.timeout
                            // The dialog is built again on every recharge, so it uses
                            // rechargeResult.timeout and the current view.
                            hideDialog()
                            dialog = CountDownProgressHandler(view?.context, this@RechargePresenter, timeoutMillis)
                            dialog?.showProgress()
                            // The first status check runs 2 seconds after the dialog appears.
                            startPolling(payInputEntity)
                        }
                    }
                }))

    }

    override fun attach(view: IView) {
        // The cast throws ClassCastException if the view does not implement RechargeView.
        setView(view as RechargeView)
    }

    /**
     * Requests are cleared before the dialog is hidden and polling is cancelled, and the view
     * reference stays in place.
     */
    override fun detach() {
        subscriptions.clear()
        hideDialog()
        cancelPolling()
    }

    interface RechargeView : IView {
        fun showRechargeResult(result: CheckRechargeResult)
        fun onAssetDetailNo(assetDetailNo: String)
        fun showError(message: String)
    }

}
