package com.youzan.titan.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the footer view of a HeaderFooterAdapter.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {
    public FooterViewHolder(View itemView) {
        super(itemView);
    }
}
