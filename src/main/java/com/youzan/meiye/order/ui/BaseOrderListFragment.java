/*
 * Shows one paged list of orders backed by OrderListPresenter, with one row per order and a tap
 * opening that order's detail route. The presenter pushes results back through showOrders,
 * setLoading, setHasMore and showError, while refresh and loadMore only forward to it. The shared
 * orders list is the adapter's data source, so it is changed in place and never replaced. Pay
 * success, swipe pay result and service cancel events from the app bus trigger a reload, held back
 * through pendingRefresh while the fragment is not resumed.
 */
package com.youzan.meiye.order.ui;

import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youzan.meiye.base.annotations.AutoLifePresenter;
import com.youzan.meiye.base.annotations.AutoLifePresenterClass;
import com.youzan.meiye.base.utils.DateUtil;
import com.youzan.meiye.base.utils.IntentDumper;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.common.bus.EventBus;
import com.youzan.meiye.common.constants.ServiceConstants;
import com.youzan.meiye.common.presenter.OrderListPresenter;
import com.youzan.meiye.common.system.BaseListFragment;
import com.youzan.meiye.order.OrderResource;
import com.youzan.meiye.order.color.OrderColorUtil;
import com.youzan.meiye.orderapi.model.list.OrderListEntity;
import com.youzan.meiye.payapi.PayConstants;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.router.Navigator;
import com.youzan.titan.SingleLayoutAdapter;
import com.youzan.titan.holder.ViewHolder;
import com.youzan.titan.internal.AdapterHelper;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Base for paged order lists. Subclasses supply the list type through getOrderStatus, which is given
 * to OrderListPresenter and logged on item click.
 */
@AutoLifePresenterClass
public abstract class BaseOrderListFragment extends BaseListFragment implements OrderListPresenter.OrderListView, AdapterHelper.OnItemClickListener {

    @AutoLifePresenter
    public OrderListPresenter presenter;
    /**
     * Handed by reference to the adapter in initData, so it must be cleared and appended to, not
     * reassigned, or the rows would stop following the data.
     */
    protected List<OrderListEntity> orders = new ArrayList<>();

    private SingleLayoutAdapter<OrderListEntity> adapter;
    /**
     * Set by a bus event that arrives while the fragment is not resumed; onResume consumes it, so
     * several such events collapse into a single refresh.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            refresh();
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // The size check drops any position at or past the end; for example, position 5 with five
        // orders loaded does nothing.
        if (orders != null && orders.size() > position) {
            ZanLog.info(logTag, "orderType = " + getOrderStatus() + ", orderEntity= " + JsonUtil.toJson(orders.get(position)));
            new Navigator.Builder(getContext()).with("order_no", orders.get(position).orderNo).build().navigate("//order/order_detail");
        }
    }

    @Override
    public void showOrders(List<OrderListEntity> orders, int page, boolean refresh) {
        // On a refresh the list jumps to the top and old rows are dropped before the new page is
        // added; a later page only appends. A null page still notifies the adapter and hides the
        // status views.
        if(refresh){
            recyclerView.getLayoutManager().scrollToPosition(0);
            this.orders.clear();
        }
        if (orders != null) {
            this.orders.addAll(orders);
        }
        adapter.notifyDataSetChanged();
        hideStatusViews();
    }

    @Override
    protected void initViews() {
        subscribeBroadcast();
        refresh();
    }

    @Override
    public void loadMore() {
        presenter.loadNextPage();
    }

    protected abstract int getOrderStatus();

    protected void subscribeBroadcast() {
        getCompositeSubscription().add(EventBus.getInstance().observeIntent().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The bus item is cast to Intent; a null item or an empty action is ignored.
                Intent intent = (Intent) o;
                if (intent != null) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        ZanLog.info(logTag, "initSubscription broadcast action = " + action + " data = " + IntentDumper.dump(intent));
                        if (action.equals(PayConstants.paySuccessAction) ||
                                action.equals(PayConstants.swipePayResultAction) ||
                                action.equals(ServiceConstants.SERVICE_DETAIL_CANCEL_SUCCESS_EVENT)) {
                            // Refresh now if visible, otherwise defer until the fragment resumes
                            if (isResumed()) {
                                refresh();
                            } else {
                                pendingRefresh = true;
                            }
                        }
                    }
                }
            }
        }));
    }

    @Override
    protected void onErrorRetry() {
        refresh();
    }

    @Override
    public void setLoading(boolean loading) {
        setRefreshing(loading);
        // The empty view is checked again only when loading ends, so it is not judged against a
        // list that is still being fetched.
        if (!loading) {
            updateEmptyView();
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // The presenter decides, page by page, whether the adapter keeps offering to load another
        // page.
        adapter.setLoadMoreEnabled(hasMore);
    }

    @Override
    protected void initPresenter() {
        // getOrderStatus is read once here, so later changes to its result never reach the presenter.
        presenter = new OrderListPresenter(getOrderStatus());
    }

    @Override
    protected void initData() {
        // Row colors come from OrderColorUtil by orderState: the type label and the amount share
        // one color, and the status label gets its own.
        adapter = new SingleLayoutAdapter<OrderListEntity>(OrderResource.OrderLayout.order_item_order_list, orders) {
            @Override
            public void bindItem(ViewHolder holder, int position, OrderListEntity orderList) {
                TextView orderServiceType = holder.findView(OrderResource.OrderId.order_service_type_tv);
                TextView orderStatus = holder.findView(OrderResource.OrderId.order_service_status_tv);
                TextView memberInfo = holder.findView(OrderResource.OrderId.order_member_info_tv);
                TextView orderDate = holder.findView(OrderResource.OrderId.order_order_date_tv);
                TextView orderMoney = holder.findView(OrderResource.OrderId.order_order_money_tv);

                @ColorInt int orderColor = OrderColorUtil.getOrderTextColor(orderList.orderState);
                @ColorInt int statusColor = OrderColorUtil.getStatusTextColor(orderList.orderState);

                orderServiceType.setText(orderList.typeDesc);
                orderServiceType.setTextColor(orderColor);
                orderStatus.setText(orderList.getOrderStatusStr());
                orderStatus.setTextColor(statusColor);

                // The member line joins the fixed member name and the masked mobile with a space;
                // with no name it starts with that space, and with no buyer it stays empty.
                StringBuilder builder = new StringBuilder();
                if(orderList.buyer!=null) {
                    if (!TextUtils.isEmpty(orderList.buyer.name)) {
                        builder.append(orderList.buyer.getMemberNameFixed());
                    }

                    if (!StringUtil.isBlank(orderList.buyer.mobile)) {
                        builder.append(" ").append(StringUtil.maskPhone(orderList.buyer.mobile));
                    }
                }
                memberInfo.setText(builder.toString());

                // createTime is turned into its decimal string before DateUtil formats it as a
                // timestamp.
                orderDate.setText(DateUtil.formatTimestamp(String.valueOf(orderList.createTime), "yyyy-MM-dd HH:mm"));
                // The amount_unit_prefix string is a format pattern filled with getTotalPrice.
                orderMoney.setText(String.format(BaseOrderListFragment.this.getString(OrderResource.OrderString.amount_unit_prefix), orderList.getTotalPrice()));
                orderMoney.setTextColor(orderColor);
            }
        };
        setLayoutManager(new LinearLayoutManager(getContext()));
        setHasFixedSize(true);
        setAdapterWithDivider(adapter, true);
        setOnItemClickListener((AdapterHelper.OnItemClickListener) this);
        // Sets the empty state's image and message once, up front.
        showEmpty(emptyImages[0], OrderResource.OrderString.no_data_order_list);
    }

    @Override
    public void refresh() {
        presenter.refresh();
    }

    @Override
    public void showError() {
        showErrorView();
    }
}
