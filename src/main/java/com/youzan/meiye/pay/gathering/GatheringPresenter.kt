/*
 * Creates an order for a payment amount and a customer, then passes the new order number to the
 * view. attach stores the view as a GatheringView. createOrder builds an OrderSaveEntity and sends
 * it through the order service, and detach clears any request that is still pending.
 */
package com.youzan.meiye.pay.gathering

import com.youzan.meiye.base.presenter.IPresenter
import com.youzan.meiye.base.presenter.IView
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.common.utils.SwipeCardUtil
import com.youzan.meiye.orderapi.OrderApiHolder
import com.youzan.meiye.orderapi.model.create.OrderSaveResult
import com.youzan.meiye.orderapi.model.create.request.OrderSaveEntity
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.mobile.zannet.exception.NetException
import com.youzan.mobile.zannet.f.ProgressSubscriber
import rx.subscriptions.CompositeSubscription

class GatheringPresenter: IPresenter<IView> {

    private val subscriptions = CompositeSubscription()
    private val tag = "GatheringPresenter"
    private var view: GatheringView? = null

    fun setView(view: GatheringView) {
        this.view = view
    }

    /**
     * realPay and customerId go into OrderSaveEntity unchanged after the order type. For example,
     * with card swiping supported, the entity is built as (6, customerId, realPay).
     */
    fun createOrder(realPay: Long,customerId: Long){
        ZanLog.info(tag,"createOrder start realPay=$realPay,customer=$customerId")
        // order type 6 when card swiping is supported, otherwise 7
        val input = OrderSaveEntity(if(SwipeCardUtil.isSupport()) 6 else 7,customerId,realPay)
        val sub = OrderApiHolder.getInstance().orderService
                .create(input)
                .subscribe(object: ProgressSubscriber<OrderSaveResult>(view?.context,true){
                    override fun onNext(t: OrderSaveResult) {
                        ZanLog.info(tag,"createOrder onNext result=${JsonUtil.toJson(t)}")
                        // Only the order number from the result is passed on to the view.
                        view?.onOrderCreated(t.orderNo)
                    }
                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        // Apart from whatever super.onNetError does, the error is only logged and
                        // the view gets no callback.
                        ZanLog.error(tag,e,"createOrder error realPay=$realPay,customer=$customerId")
                    }
                })
        subscriptions.add(sub)
    }

    override fun attach(view: IView) {
        setView(view as GatheringView)
    }
    override fun detach() {
        subscriptions.clear()
    }

    interface GatheringView: IView{
        fun onOrderCreated(orderNo: String)
    }
}
