package com.youzan.titan.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the load-more row of a HeaderFooterAdapter.
 */
public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    public LoadMoreViewHolder(View itemView) {
        super(itemView);
    }
}
