/*
 * Loads one order's detail for a screen. attach casts the view to OrderDetailView and stores it,
 * and getOrderInfo asks the order service for the detail and hands the entity, or an error
 * message, to that view. detach clears every request still held in subscriptions. The view field
 * is read when each callback runs, so a result goes to whichever view was set last.
 */
package com.youzan.meiye.pay.checkout

import com.youzan.meiye.base.presenter.IPresenter
import com.youzan.meiye.base.presenter.IView
import com.youzan.meiye.orderapi.OrderApiHolder
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.mobile.zannet.exception.NetException
import com.youzan.mobile.zannet.f.ProgressSubscriber
import rx.subscriptions.CompositeSubscription

class OrderDetailPresenter: IPresenter<IView> {

    private var subscriptions = CompositeSubscription()
    private val tag = "GetOrderDetailPresenter"
    private var view: OrderDetailView? = null

    fun setView(view: OrderDetailView) {
        this.view = view
    }

    /**
     * Each call adds a new subscription without cancelling earlier ones, so two quick calls can
     * both reach onOrderDetail.
     */
    fun getOrderInfo(orderNo: String){
        ZanLog.info(tag,"getOrderInfo start orderNo=$orderNo")
        val sub = OrderApiHolder.getInstance().orderService
                .getOrderDetail(orderNo)
                .subscribe(object: ProgressSubscriber<OrderDetailEntity>(view?.context){
                    override fun onNext(t: OrderDetailEntity) {
                        ZanLog.info(tag,"getOrderInfo onNext orderNo=$orderNo")
                        view?.onOrderDetail(t)
                    }
                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(tag,e,"getOrderInfo Error orderNo=$orderNo")
                        // A null exception message becomes an empty string, so onError is always
                        // given a non-null String.
                        view?.onError(e.message ?: "")
                    }
                })
        subscriptions.add(sub)
    }
    override fun attach(view: IView) {
        setView(view as OrderDetailView)
    }

    override fun detach() {
        subscriptions.clear()
    }

    interface OrderDetailView: IView {
        fun onOrderDetail(orderEntity: OrderDetailEntity?)
        fun onError(msg: String)
    }
}
