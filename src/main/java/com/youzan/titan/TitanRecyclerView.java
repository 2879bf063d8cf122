/*
 * Connects a HeaderFooterAdapter to two listeners. setAdapter and setOnItemClickListener each hand
 * the current AdapterHelper to the adapter, so either one may be called first. A child-attach
 * listener calls onLoadMore whenever a visible LoadMoreViewHolder row is attached while the
 * adapter has load-more enabled. Loading is therefore driven by that row entering the window, not
 * by scroll offsets.
 */
package com.youzan.titan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.youzan.titan.holder.LoadMoreViewHolder;
import com.youzan.titan.internal.AdapterHelper;

/**
 * RecyclerView for HeaderFooterAdapter: hands item clicks to an OnItemClickListener and asks the
 * OnLoadMoreListener for more whenever the adapter's load-more row comes into view.
 */
public class TitanRecyclerView extends RecyclerView {

    /**
     * Callers override either name; onLoadMore() is the one called.
     */
    public interface OnLoadMoreListener {
        /**
         * The default delegates to loadMore, so an implementation that overrides only loadMore
         * still runs, while one that overrides onLoadMore bypasses loadMore.
         */
        default void onLoadMore() {
            loadMore();
        }

        default void loadMore() {
        }
    }

    private AdapterHelper adapterHelper;
    private OnLoadMoreListener onLoadMoreListener;

    public TitanRecyclerView(Context context) {
        this(context, null);
    }

    public TitanRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitanRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                ViewHolder holder = getChildViewHolder(view);
                Adapter adapter = getAdapter();
                // Every attach counts, so a load-more row that scrolls out and back in calls
                // onLoadMore again, even while an earlier load is still running.
                if (holder instanceof LoadMoreViewHolder && onLoadMoreListener != null
                        && adapter instanceof HeaderFooterAdapter && ((HeaderFooterAdapter) adapter).isLoadMoreEnabled()
                        && view.getVisibility() == View.VISIBLE) {
                    onLoadMoreListener.onLoadMore();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Before setOnItemClickListener has run, adapterHelper is null, and the adapter receives
        // null until that call.
        if (adapter instanceof HeaderFooterAdapter) {
            ((HeaderFooterAdapter) adapter).setListener(adapterHelper);
        }
    }

    public void setOnItemClickListener(AdapterHelper.OnItemClickListener listener) {
        // Each call builds a new AdapterHelper that holds this view, which it uses to map clicked
        // views to adapter positions.
        adapterHelper = new AdapterHelper(this, listener);
        if (getAdapter() instanceof HeaderFooterAdapter) {
            ((HeaderFooterAdapter) getAdapter()).setListener(adapterHelper);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void addDecoration(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }
}
