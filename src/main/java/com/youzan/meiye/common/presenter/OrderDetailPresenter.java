/*
 * Loads one order and cancels orders for a detail view, wrapping each request in a progress
 * subscriber built from the view's context. Results and failures go to the view's show or cancel
 * callbacks, and each callback also turns the loading state off. Requests share a subscription set
 * that detach clears. The view must be attached first, because building each subscriber reads its
 * context.
 */
package com.youzan.meiye.common.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.orderapi.OrderApiHolder;
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.ProgressSubscriber;

import rx.subscriptions.CompositeSubscription;

public class OrderDetailPresenter implements IPresenter {
    /**
     * Set by attach or setView; every request and callback reads it.
     */
    private OrderDetailView view;
    private CompositeSubscription disposables = new CompositeSubscription();
    private String logTag = "OrderDetailPresenter";

    public OrderDetailPresenter() {
    }

    public void setView(@NonNull OrderDetailView view) {
        this.view = view;
    }


    /**
     * Earlier requests stay subscribed, so each result that arrives is passed to showOrder in
     * completion order.
     */
    public void loadOrder(String orderNo) {
        ZanLog.info(logTag, "getOrder orderNo= " + orderNo);
        disposables.add(
                OrderApiHolder.getInstance().getOrderService().getOrder(orderNo)
                        .subscribe(new ProgressSubscriber(view.getContext()) {

                            public void handleOrder(OrderDetailEntity orderEntity) {
                                view.showOrder(orderEntity);
                                view.setLoading(false);
                            }

                            @Override
                            public void onNetError(NetException e) {
                                // Runs the base subscriber's error handling before logging and
                                // notifying the view.
                                super.onNetError(e);
                                ZanLog.error(logTag, e, "getOrder onError");
                                view.showError();
                                view.setLoading(false);
                            }

                            @Override
                            public void onNext(Object o) {
                                // The emitted value is cast to the order entity; any other type
                                // would throw here.
                                handleOrder((OrderDetailEntity) o);
                            }
                        })
        );
    }

    @Override
    public void attach(@NonNull IView view) {
        setView((OrderDetailView) view);
    }

    /**
     * Ignores the emitted value, so any emission counts as a successful cancel.
     */
    public void cancelOrder(String orderNo) {
        ZanLog.info(logTag, "cancelOrder orderNo= " + orderNo);
        disposables.add(
                OrderApiHolder.getInstance().getOrderService().cancelOrder(orderNo)
                        .subscribe(new ProgressSubscriber<Object>(view.getContext()) {
                            @Override
                            public void onNetError(NetException e) {
                                super.onNetError(e);
                                ZanLog.error(logTag, e, "cancelOrder onError");
                                view.onCancelError();
                                view.setLoading(false);
                            }

                            @Override
                            public void onNext(Object o) {
                                view.onCancelSuccess();
                                view.setLoading(false);
                            }
                        })
        );
    }

    @Override
    public void detach() {
        // Unsubscribes pending loads and cancels; the set stays usable for later requests.
        disposables.clear();
    }


    public interface OrderDetailView extends IView {
        void showError();

        void showOrder(OrderDetailEntity orderEntity);

        void onCancelSuccess();

        void onCancelError();
    }
}
