/*
 * Builds a TitanRecyclerView in a plain activity with a one-line text adapter, an item click
 * listener and a load-more listener, and lays it out by hand at 480 by 800. The tests check bound
 * text, click positions, and when loadMore fires. It fires once when the load-more row is laid out
 * at the end of a non-empty list, and not when the list is empty or load more is off.
 */
package com.youzan.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.youzan.titan.holder.LoadMoreViewHolder;
import com.youzan.titan.holder.ViewHolder;
import com.youzan.titan.internal.AdapterHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TitanRecyclerViewTest {
    private TitanRecyclerView list;
    private SingleLayoutAdapter<String> adapter;
    private final List<String> items = new ArrayList<>();
    private final List<Integer> clicked = new ArrayList<>();
    /**
     * Counts loadMore callbacks across all layouts within one test.
     */
    private int loadMoreCalls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new TitanRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Set before the adapter, as RechargeActivity does.
        list.setOnItemClickListener(new AdapterHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        // Overrides loadMore() only, as BaseOrderListFragment does.
        list.setOnLoadMoreListener(new TitanRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreCalls++;
            }
        });
        // Each row uses the platform simple_list_item_1 layout, with the item text in text1.
        adapter = new SingleLayoutAdapter<String>(android.R.layout.simple_list_item_1, items) {
            @Override
            public void bindItem(ViewHolder holder, int position, String item) {
                holder.getTextView(android.R.id.text1).setText(item);
            }
        };
        list.setAdapter(adapter);
    }

    private void layout() {
        // Exact measure specs plus a layout call make RecyclerView place its children, since the
        // list is never attached to a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void showsItemsCallsBackOnClickAndAsksForMoreAtTheEnd() {
        for (int i = 0; i < 40; i++) {
            items.add("item " + i);
        }
        // With load more on, the adapter count includes a load-more row after the 40 items, so
        // getItemCount() - 1 is that row.
        adapter.setLoadMoreEnabled(true);
        layout();

        assertEquals("item 0", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("item 1", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(1, (int) clicked.get(0));
        // Laying out the first screen of the 40 rows does not reach the end, so loadMore has not
        // fired yet.
        assertEquals(0, loadMoreCalls);

        list.scrollToPosition(adapter.getItemCount() - 1);
        layout();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertTrue(list.getChildViewHolder(last) instanceof LoadMoreViewHolder);
        // Scrolling to the last position lays out the load-more row, which triggers loadMore
        // exactly once.
        assertEquals(1, loadMoreCalls);
    }

    @Test
    public void noLoadMoreWhenItIsOffOrTheListIsEmpty() {
        adapter.setLoadMoreEnabled(true);
        // With no items, enabling load more does not call loadMore on layout.
        layout();
        assertEquals(0, loadMoreCalls);

        items.add("only");
        adapter.setLoadMoreEnabled(false);
        layout();
        // With one item and load more off, only the item row is laid out; there is no load-more
        // row.
        assertEquals(1, list.getChildCount());
        assertEquals(0, loadMoreCalls);
    }
}
