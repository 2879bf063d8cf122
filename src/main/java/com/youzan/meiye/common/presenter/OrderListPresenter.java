/*
 * Pages through orders of one type fixed at construction. refresh returns to page one and
 * loadNextPage moves forward, and both call loadOrders, which reports the total, whether more
 * pages exist and whether the list restarts. Failures show an error dialog from the network
 * library and step the page back. Earlier requests are not cancelled when a new load starts; only
 * detach clears the subscription set.
 */
package com.youzan.meiye.common.presenter;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.orderapi.OrderApiHolder;
import com.youzan.meiye.orderapi.model.list.OrderListEntity;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.d.ErrorDialogs;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.SilentSubscriber;

import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class OrderListPresenter implements IPresenter {

    private OrderListView view;
    private CompositeSubscription disposables;
    private int orderType = 0;
    /**
     * Callbacks read this at completion time rather than capturing it per request, so the
     * first-page flag follows its latest value.
     */
    private int page = 1;
    private int pageSize = 20;
    private String logTag = "OrderListPresenter";

    /**
     * The order type is fixed per instance, so listing another type needs a new presenter.
     */
    public OrderListPresenter(int orderType) {
        this.orderType = orderType;
        disposables = new CompositeSubscription();
    }

    private void loadOrders() {
        view.setLoading(true);
        disposables.add(
                OrderApiHolder.getInstance().getOrderService().getOrderList(page, pageSize, 0, orderType, null)
                        .subscribe(new SilentSubscriber() {


                            public void handleResult(Pair<List<OrderListEntity>, Integer> result) {
                                ZanLog.info(logTag, "subscribe onNext orderType=" + orderType + " ,page=" + page);
                                // An incomplete pair is shown as an empty list with total zero,
                                // and setHasMore is left unchanged.
                                if (result == null || result.first == null || result.second == null) {
                                    view.showOrders(null, 0, page == 1);
                                } else {
                                    // second holds the total count; e.g. a total of 45 on page 2
                                    // with size 20 gives 45 > 40, so more remain.
                                    boolean hasMore = result.second > pageSize * page;
                                    view.setHasMore(hasMore);
                                    view.showOrders(result.first, result.second, page == 1);
                                }
                                view.setLoading(false);
                            }

                            @Override
                            public void onNetError(NetException e) {
                                ZanLog.error(logTag, e, "subscribe error orderType=" + orderType + " ,page=" + page);
                                ErrorDialogs.showError(e, view.getContext());
                                // Steps back so the next loadNextPage asks again for the page that
                                // failed; page one is kept.
                                if (page > 1) page--;
                                view.setLoading(false);
                                view.showError();
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((Pair) o);
                            }
                        })
        );
    }

    public void loadNextPage() {
        page++;
        loadOrders();
    }

    public void setView(@NonNull OrderListView view) {
        this.view = view;
    }

    @Override
    public void attach(@NonNull IView view) {
        setView((OrderListView) view);
    }


    public void refresh() {
        page = 1;
        loadOrders();
    }

    @Override
    public void detach() {
        disposables.clear();
    }


    public interface OrderListView extends IView {

        void showOrders(List<OrderListEntity> orders, int total, boolean first);

        void setHasMore(boolean has);

        void showError();
    }
}
