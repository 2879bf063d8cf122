/*
 * Runs the checkout screen's network work: it loads the order detail, finds out whether this
 * device and store can take card swipes, and uploads swiped card data. attach hands in the view,
 * and every later result goes back through that view's callbacks. Each request is added to one
 * shared CompositeSubscription, so detach can cancel all of them at once. The swipe-card check
 * goes from the device's own support flag, to the store status cached in AccountApi, and only then
 * to a server query. The server result is written back into that cache, so later checks can skip
 * the network.
 */
package com.youzan.meiye.pay.checkout

import com.youzan.meiye.accountapi.AccountApi
import com.youzan.meiye.base.presenter.IPresenter
import com.youzan.meiye.base.presenter.IView
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.utils.SwipeCardUtil
import com.youzan.meiye.orderapi.MeiyeOrder
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.meiye.payapi.PayApi
import com.youzan.mobile.analytics.Analytics
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.mobile.zannet.exception.NetException
import com.youzan.mobile.zannet.f.ProgressSubscriber
import com.youzan.mobile.zannet.f.SilentSubscriber
import rx.subscriptions.CompositeSubscription

class PayProxyPresenter : IPresenter<IView> {
    /**
     * Set only through attach or setView and read with safe calls, so results that arrive while it
     * is null are dropped. Each subscriber reads view?.context when its request starts, so the
     * view must be set before any request method is called.
     */
    private var view: PayProxyView? = null

    /**
     * clear() unsubscribes every pending request and leaves the composite usable, so the presenter
     * can send new requests after detach.
     */
    private val subscriptions = CompositeSubscription()
    private val TAG = "PayProxyPresenter"

    /**
     * Looks up the card-reader status by device serial number, caches it in the store's department
     * info, and then reports it to the view.
     */
    private fun fetchSwipeCardStatus() {
        ZanLog.info(TAG, "getSwipeCardStatusWithOutCache start")
        val deviceSN = SwipeCardUtil.getDeviceSN()
        subscriptions.add(PayApi.getPosStatus(deviceSN)
            .subscribe(object : ProgressSubscriber<Int>(view?.context) {
                override fun onNext(swipeCardStatus: Int) {
                    ZanLog.info(TAG, "getSwipeCardStatusWithOutCache result=$swipeCardStatus")
                    // Read-modify-save keeps the department's other fields. For example, a cached
                    // status of 0 and a server reply of 2 saves 2, and the next
                    // checkSwipeCardStatus answers from the cache.
                    val departmentInfo = AccountApi.getInstance().store.departmentOrEmpty
                    departmentInfo.swipeCardStatus = swipeCardStatus
                    AccountApi.getInstance().store.saveDepartment(departmentInfo)
                    view?.showSwipeCardStatus(swipeCardStatus)
                }

                override fun onNetError(e1: NetException) {
                    super.onNetError(e1)
                    ZanLog.error(TAG, e1, "getSwipeCardStatusWithOutCache error")
                    // On failure the view gets showPreparePayError and no status, so a caller
                    // waiting for showSwipeCardStatus gets no answer. A null message becomes an
                    // empty string.
                    view?.showPreparePayError(e1.message ?: "")
                }
            }))
    }

    /**
     * 检查刷卡器状态,结果通过 view.showSwipeCardStatus() 回调:
     * 1、设备不支持刷卡的            —> -1
     * 2、门店缓存状态可以刷卡的       —> 2
     * 3、其余情况再向后台查询一次状态
     */
    fun checkSwipeCardStatus() {
        ZanLog.info(TAG, "getSwipeCardStatus isSupport Device =${SwipeCardUtil.isSupport()}")
        if (!SwipeCardUtil.isSupport()) {
            view?.showSwipeCardStatus(-1) // 表示该设备不支持刷卡
        } else {
            val departmentInfo = AccountApi.getInstance().store.departmentOrEmpty
            ZanLog.info(TAG, "getSwipeCardStatus departmentInfo =${JsonUtil.toJson(departmentInfo)}")
            // The cache is trusted only for exactly 2. Every other cached value, including one
            // saved earlier from the server, causes another network query.
            if (departmentInfo.swipeCardStatus == 2) {  // 表示该设备支持刷卡,并且这个门店也有权限刷卡
                view?.showSwipeCardStatus(departmentInfo.swipeCardStatus)
            } else { // 虽然支持刷卡器,但是门店没开刷卡,再去查一次
                fetchSwipeCardStatus()
            }
        }
    }

    fun setView(view: PayProxyView) {
        this.view = view
    }

    fun getOrderInfo(orderNo: String) {
        ZanLog.info(TAG, "getOrderInfo orderNo=$orderNo")
        // The detail goes straight to the view, and a network error reaches it through the same
        // showPreparePayError used by the card-status check.
        subscriptions.add(MeiyeOrder.get().orderService.getOrderDetail(orderNo)
            .subscribe(object : ProgressSubscriber<OrderDetailEntity>(view?.context) {
                override fun onNext(orderEntity: OrderDetailEntity) {
                    view?.showOrderDetail(orderEntity)
                }

                override fun onNetError(e: NetException) {
                    super.onNetError(e)
                    ZanLog.error(TAG, e, "getOrderInfo orderNo=$orderNo")
                    view?.showPreparePayError(e.message ?: "")
                }
            }))
    }

    /**
     * 上传刷卡信息到后台,
     * 业务异常目前先不做处理
     */
    fun uploadCardInfo(orderNo: String, cardNo: String, isRecharge: Boolean) {
        // Only the last four characters of the card number are logged. takeLast returns the whole
        // string when it has fewer than four characters.
        ZanLog.info(TAG, "uploadCardInfo orderNo=$orderNo,cardNo=****${cardNo.takeLast(4)},isRecharge=$isRecharge")
        val deviceSN = SwipeCardUtil.getDeviceSN()
        subscriptions.add(PayApi.payByBankCard(orderNo, cardNo, deviceSN, isRecharge)
            .subscribe(object : SilentSubscriber<Any>() {
                override fun onNetError(e: NetException?) {
                    ZanLog.error(TAG, e, "uploadCardInfo error")
                    Analytics.getInstance().onEvent(view?.context, "swipe_card_info_upload", "error")
                }

                override fun onNext(t: Any?) {
                    ZanLog.info(TAG, "uploadCardInfo result=${JsonUtil.toJson(t)}")
                    Analytics.getInstance().onEvent(view?.context, "swipe_card_info_upload", "success")
                }
            }))
    }

    override fun attach(view: IView) {
        // The cast throws ClassCastException if the view does not implement PayProxyView.
        setView(view as PayProxyView)
    }

    override fun detach() {
        // Cancels pending requests but keeps the view reference.
        subscriptions.clear()
    }

    interface PayProxyView : IView {
        fun showOrderDetail(orderEntity: OrderDetailEntity?)
        fun showPreparePayError(message: String)
        fun showSwipeCardStatus(status: Int)

    }

}
