/*
 * Sends order-save and member-asset requests for an attached view and hands each result back to
 * it. A view is attached through attach or setView. Each request is subscribed at once and its
 * subscription is kept in one shared composite, so detach can cancel every pending request before
 * dropping the view. Result callbacks deliver only while the view is still set.
 */
package com.youzan.meiye.banka.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.memberapi.MemberApi;
import com.youzan.meiye.memberapi.model.OrderAssetsInfo;
import com.youzan.meiye.orderapi.OrderApiHolder;
import com.youzan.meiye.orderapi.model.create.OrderSaveResult;
import com.youzan.meiye.orderapi.model.create.request.OrderSaveEntity;
import com.youzan.mobile.analytics.Analytics;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.ContextSubscriber;
import com.youzan.mobile.zannet.f.ProgressSubscriber;

import rx.subscriptions.CompositeSubscription;

public class BankaPresenter implements IPresenter {

    /**
     * Holds every request subscription; clear in detach unsubscribes them and still leaves the
     * composite usable for later requests.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Null until attach or setView, and null again after detach.
     */
    private BankaView view;

    public void setView(@NonNull BankaView view) {
        this.view = view;
    }

    /**
     * Logs the entity as JSON and saves it as an order. On success it passes the order number to
     * the view and records an analytics event whose value is "yes" when the buyer's yzUid is 0 and
     * "no" otherwise. The view must be attached when this is called, because its context is taken
     * to build the progress subscriber.
     */
    public void createCardBill(final OrderSaveEntity entity) {
        ZanLog.info("BanKaPresenter", "createCardBill data=" + JsonUtil.toJson(entity));
        subscriptions.add(OrderApiHolder.getInstance().getOrderService().saveOrder(entity)
                .subscribe(new ProgressSubscriber<OrderSaveResult>(view.getContext()) {
                    @Override
                    public void onNext(OrderSaveResult result) {
                        ZanLog.info("BanKaPresenter", "createCardBill onNext" + JsonUtil.toJson(result));
                        if (view != null) {
                            view.onBillCreated(result.orderNo);
                        }
                        Analytics.getInstance().onEvent(view.getContext(), "banka_member_is_new",
                                (entity.buyer.yzUid == 0) ? "yes" : "no");
                    }

                    @Override
                    public void onNetError(NetException e) {
                        // Keeps the base subscriber's network error handling and adds a log entry.
                        super.onNetError(e);
                        ZanLog.error("BanKaPresenter", e, "createCardBill error");
                    }
                }));
    }

    /**
     * Fetches the order assets of the member with this yzUid and shows them if a view is still
     * set. The view must be attached when this is called, because its context is taken for the
     * subscriber.
     */
    public void getMemberAssets(String yzUid) {
        ZanLog.info("BanKaPresenter", "getMemberAssets: yzUid: %s", yzUid);
        subscriptions.add(MemberApi.getInstance().getDataSource()
                .getOrderAssets(yzUid)
                .subscribe(new ContextSubscriber<OrderAssetsInfo>(view.getContext()) {
                    @Override
                    public void onNext(OrderAssetsInfo result) {
                        if (view != null) {
                            view.showMemberAssets(result);
                        }
                    }
                }));
    }

    @Override
    public void attach(@NonNull IView v) {
        // The cast is unchecked, so a view that does not implement BankaView throws
        // ClassCastException here.
        setView((BankaView) v);
    }

    @Override
    public void detach() {
        // Cancels requests before the view is cleared, so no further results are delivered.
        subscriptions.clear();
        view = null;
    }

    public interface BankaView extends IView {
        void showMemberAssets(OrderAssetsInfo data);

        void onBillCreated(String orderNo);
    }
}
