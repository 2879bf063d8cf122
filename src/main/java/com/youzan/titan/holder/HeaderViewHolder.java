package com.youzan.titan.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the header view of a HeaderFooterAdapter.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
