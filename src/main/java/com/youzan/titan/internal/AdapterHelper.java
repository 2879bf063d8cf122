package com.youzan.titan.internal;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.youzan.titan.HeaderFooterAdapter;

/**
 * Turns a click on an item view of a HeaderFooterAdapter into an OnItemClickListener call with the
 * item's data position (the header not counted) and id.
 */
public class AdapterHelper {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    private final RecyclerView recyclerView;
    private final OnItemClickListener listener;

    public AdapterHelper(RecyclerView recyclerView, OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    public void onItemClick(View view) {
        int adapterPosition = recyclerView.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (listener == null || adapterPosition == RecyclerView.NO_POSITION || adapter == null) {
            return;
        }
        int headerCount = adapter instanceof HeaderFooterAdapter ? ((HeaderFooterAdapter) adapter).getHeaderCount() : 0;
        listener.onItemClick(recyclerView, view, adapterPosition - headerCount, adapter.getItemId(adapterPosition));
    }

    /**
     * No long-click listener exists, so a long press is never consumed.
     */
    public boolean onItemLongClick(View view) {
        return false;
    }
}
