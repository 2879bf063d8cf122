/*
 * Hosts three tabs of OrderListFragment under the order title, each given a bundle from
 * OrderListFragment.newInstance with a different status code. PrintHelper.uploadSwipeCard is
 * called on every resume of this screen.
 */
package com.youzan.meiye.order.ui;

import android.os.Bundle;

import com.youzan.meiye.common.PrintHelper;
import com.youzan.meiye.common.base.SmartTabActivity;
import com.youzan.meiye.order.OrderResource;
import com.youzan.router.annotation.Nav;

import java.util.ArrayList;
import java.util.List;

@Nav("//order/order_main")
public class OrderListActivity extends SmartTabActivity {

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    protected void initViews() {
        setTitle(OrderResource.OrderString.main_title_order);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        PrintHelper.uploadSwipeCard();
    }

    @Override
    protected int getTabLayoutId() {
        return 0;
    }

    @Override
    protected void initTabs() {
        // Fragment classes, titles and bundles are matched by index, so the three lists must keep
        // the same length and order: the all tab gets code 0, the wait pay tab 1 and the finished
        // tab 4.
        List fragments = new ArrayList<>();
        fragments.add(OrderListFragment.class);
        fragments.add(OrderListFragment.class);
        fragments.add(OrderListFragment.class);
        String[] titles = {getString(OrderResource.OrderString.all),
                getString(OrderResource.OrderString.order_status_wait_pay),
                getString(OrderResource.OrderString.order_status_finished)};
        List<Bundle> bundles = new ArrayList<>();
        bundles.add(OrderListFragment.newInstance(0));
        bundles.add(OrderListFragment.newInstance(1));
        bundles.add(OrderListFragment.newInstance(4));
        setupTabs(fragments, titles, bundles);
        selectTab(1);
    }
}
