/*
 * Exercises the order list and order detail screens after signing in with Flows.signIn against a
 * Backend. openOrderList builds the list activity and waits until three status tabs hold orders,
 * keyed by order status. The list test checks the count in each tab and the paging. The detail
 * test reads the screen through texts, cancels an unpaid order through its confirm dialog, and
 * checks that the unpaid tab reloads.
 */
package com.youzan.meiye.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.R;
import com.youzan.meiye.accountapi.Flows;
import com.youzan.meiye.orderapi.model.list.OrderListEntity;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The order screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class OrderScreensTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        // Signs in before each test; the screens are opened only after this.
        Flows.signIn("13800000001", "beauty123", 5001);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void orderListShowsTheOrdersOfEachStatusTabPageByPage() throws Exception {
        Map<Integer, BaseOrderListFragment> tabs = openOrderList();

        // Tab key 1 holds 12 orders, each with orderState 30; tab key 4 holds 10.
        assertEquals(12, tabs.get(1).orders.size());
        for (OrderListEntity order : tabs.get(1).orders) {
            assertEquals(30, order.orderState);
        }
        assertEquals(10, tabs.get(4).orders.size());
        BaseOrderListFragment all = tabs.get(0);
        // Tab key 0 shows a first page of 20; loadMore brings it to 24, ending with the first
        // order number.
        assertEquals(20, all.orders.size());
        assertEquals("E20261215000024", all.orders.get(0).orderNo);   // newest first
        all.loadMore();
        Await.idleUntil(() -> all.orders.size() == 24);
        assertEquals("E20261215000001", all.orders.get(23).orderNo);

        // the tab shown first is the unpaid one; its first row
        RecyclerView rows = tabs.get(1).getView().findViewById(R.id.titan_recycler_view);
        // getChildAt(0) is row 0 because the list has not been scrolled.
        assertEquals("待付款", ((TextView) rows.getChildAt(0).findViewById(R.id.order_service_status_tv)).getText().toString());
        // The member cell shows a name and a phone with its middle four digits masked.
        assertEquals("陈静 138****0005", ((TextView) rows.getChildAt(0).findViewById(R.id.order_member_info_tv)).getText().toString());
    }

    @Test
    public void orderDetailShowsItemsAndAmountsAndCancelsAnUnpaidOrder() throws Exception {
        // The list is opened first so that its unpaid tab is alive to hear of the cancel and
        // reload.
        BaseOrderListFragment unpaid = openOrderList().get(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_no", "E20261215000001");
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        ViewGroup items = activity.findViewById(R.id.order_detail_items_layout);
        // Item rows are added only after the detail loads, so the test waits for the first child.
        Await.idleUntil(() -> items.getChildCount() > 0);

        // amounts show as the app's AmountUtil formats them (its pattern is one of the blanked strings)
        assertTrue(texts(items), texts(items).matches("1\\|洗剪吹\\|.*单价\\|+¥[0-9.]+\\|+数量\\|+2\\|+小计\\|+¥[0-9.]+\\|+"));
        assertTrue(texts(activity.findViewById(R.id.order_detail_payment_items_layout)).matches(
                "\\|订单金额\\|+¥[0-9.]+\\|+待付金额\\|+¥[0-9.]+\\|+"));
        assertTrue(texts(activity.findViewById(R.id.order_detail_status_info_item)).contains("|待付款|"));
        Button cancel = activity.findViewById(R.id.order_detail_negative_btn);
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();
        // The confirm dialog appears asynchronously; its positive button performs the cancel.
        Await.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // After the cancel the backend holds the order with orderState 99.
        assertEquals(99, backend.orders.order("E20261215000001").orderState);
        // the list hears of the cancel and reloads
        Await.idleUntil(() -> unpaid.orders.size() == 11);
        assertEquals(11, unpaid.orders.size());
    }

    /** The order list screen's tabs by order status, once each has loaded. */
    private static Map<Integer, BaseOrderListFragment> openOrderList() throws InterruptedException {
        // Each tab fragment fills its orders asynchronously. A tab whose list is still empty is
        // skipped, so the wait ends only when three tabs have data. Every fragment in the manager
        // is cast to BaseOrderListFragment.
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        Map<Integer, BaseOrderListFragment> tabs = new HashMap<>();
        Await.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                BaseOrderListFragment list = (BaseOrderListFragment) f;
                if (!list.orders.isEmpty()) {
                    tabs.put(list.getOrderStatus(), list);
                }
            }
            return tabs.size() == 3;
        });
        return tabs;
    }

    /**
     * Walks the tree depth first, appending each TextView's text and a bar. A group that is not
     * VISIBLE adds nothing for itself or its children, while a TextView adds its text even when
     * hidden.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
