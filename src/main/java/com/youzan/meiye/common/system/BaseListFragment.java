/*
 * Abstract list screen built on layout_base_list that binds a TitanRecyclerView, a swipe-refresh
 * layout and an empty view, and routes pull-to-refresh and load-more to itself. Subclasses record
 * decoration settings first; setAdapter then adds them to the recycler and installs the adapter
 * with load-more off. refreshData replaces the items, stops the spinner and switches between list
 * and empty view by item count. It and setLoadMoreEnabled both depend on setAdapter having run.
 */
package com.youzan.meiye.common.system;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.youzan.meiye.common.R;
import com.youzan.meiye.common.base.RxFragment;
import com.youzan.meiye.common.widget.DividerItemDecoration;
import com.youzan.meiye.ui.swiperefresh.YZSwipeRefreshLayout;
import com.youzan.titan.HeaderFooterAdapter;
import com.youzan.titan.TitanRecyclerView;
import com.youzan.titan.internal.AdapterHelper;

import java.util.List;

public abstract class BaseListFragment extends RxFragment implements SwipeRefreshLayout.OnRefreshListener, TitanRecyclerView.OnLoadMoreListener {
    public TitanRecyclerView recyclerView;
    YZSwipeRefreshLayout refreshLayout;
    View baseBackground;

    View emptyView;
    TextView emptyText;

    /**
     * Set by setAdapter; while null, updateEmptyView takes the else branch and shows the list.
     */
    private HeaderFooterAdapter titanAdapter;
    /**
     * Source for the sticky header decoration, which setAdapter adds only when this is non-null
     * and stickyHeaderEnabled is true.
     */
    private StickyRecyclerHeadersAdapter recyclerAdapter;
    /**
     * Empty-state images; index 0 is set by default when the view is created.
     */
    public int[] emptyImages = {R.drawable.pic_empty, R.drawable.pic_network_anomaly};

    private RecyclerView.ItemDecoration itemDecoration;
    private boolean itemDecorationSet = false;
    private boolean stickyHeaderEnabled = false;
    /**
     * Divider thickness and colour, used only when a decoration was requested with a null
     * ItemDecoration.
     */
    private int dividerSize = 1;
    private int dividerColorRes = R.color.line_checkbox_color;

    private void initListAndEmptyView() {
        recyclerView.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Sets the default empty message before any data loads; updateEmptyView decides visibility
        // later.
        showEmpty(emptyImages[0], R.string.no_data);
    }

    private void bindViews(View rootView) {
        baseBackground = rootView.findViewById(R.id.base_list_background);
        recyclerView = (TitanRecyclerView) rootView.findViewById(R.id.titan_recycler_view);
        refreshLayout = (YZSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    /**
     * Only records the decoration; setAdapter adds it, so a call made after setAdapter has no
     * effect until setAdapter runs again.
     */
    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        itemDecorationSet = true;
        this.itemDecoration = itemDecoration;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound first because initListAndEmptyView() uses them.
        bindViews(view);
        initListAndEmptyView();
        super.onViewCreated(view, savedInstanceState);
    }

    public void setAdapter(HeaderFooterAdapter adapter) {
        if (stickyHeaderEnabled && recyclerAdapter != null) {
            final StickyRecyclerHeadersDecoration stickyDecoration = new StickyRecyclerHeadersDecoration(recyclerAdapter);
            recyclerView.addItemDecoration(stickyDecoration);
            // Each onChanged, such as the one from notifyDataSetChanged in refreshData,
            // invalidates the sticky headers so they are rebuilt for the new items.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    stickyDecoration.invalidateHeaders();
                }
            });
        }
        // A set flag with a null decoration falls back to a DividerItemDecoration built from
        // dividerSize and dividerColorRes.
        if (itemDecorationSet) {
            if (itemDecoration != null) {
                recyclerView.addItemDecoration(itemDecoration);
            } else {
                recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                        0, dividerSize, getResources().getColor(dividerColorRes)));
            }
        }
        this.titanAdapter = adapter;
        recyclerView.setAdapter(titanAdapter);
        // Load-more starts off for each new adapter; subclasses turn it on with
        // setLoadMoreEnabled.
        titanAdapter.setLoadMoreEnabled(false);
    }

    /**
     * Set adapter for the recyclerview
     *
     * @param adapter    titan adapter
     * @param hasDecoList decoration enabled or not
     */
    public void setAdapterWithDivider(HeaderFooterAdapter adapter,
                                      boolean hasDecoList) {
        // With the flag set, a default DividerItemDecoration is recorded so the setAdapter call
        // below adds it.
        if (hasDecoList) {
            setItemDecoration(new DividerItemDecoration(0, getContext()));
        }
        setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterHelper.OnItemClickListener listener) {
        recyclerView.setOnItemClickListener(listener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_base_list;
    }

    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Pull-to-refresh asks for the first page again; load-more comes through loadMore().
     */
    public void refresh() {
    }

    public void updateEmptyView() {
        // A null or empty item list shows the empty view and makes the list INVISIBLE, which keeps
        // its layout space.
        if (titanAdapter != null && (titanAdapter.getItems() == null
                || titanAdapter.getItems().isEmpty())) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmpty(@DrawableRes int res, @StringRes int info) {
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
        emptyText.setText(info);
    }

    /**
     * Replaces the adapter's items; setAdapter() must have been called first.
     *
     * @param listData the new items
     */
    public void refreshData(List listData) {
        // Steps run in order: replace the items, redraw, end the refresh spinner, then pick list
        // or empty view from the new item count.
        titanAdapter.clearItems();
        titanAdapter.addItems(listData);
        titanAdapter.notifyDataSetChanged();
        stopRefresh();
        updateEmptyView();
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    public void setLoadMoreEnabled(boolean enable) {
        // Unlike refreshData, a missing adapter is reported with an explicit
        // IllegalArgumentException.
        if (titanAdapter == null) {
            throw new IllegalArgumentException("Titan adapter is null ");
        } else {
            titanAdapter.setLoadMoreEnabled(enable);
        }
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        recyclerView.setHasFixedSize(hasFixedSize);
    }
}
