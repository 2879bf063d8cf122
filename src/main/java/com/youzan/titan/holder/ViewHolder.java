/*
 * Caches findViewById results by id in a SparseArray. Every typed getter goes through findView,
 * whose generic return is cast to whatever type the caller asks for.
 */
package com.youzan.titan.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Item holder that finds the row's child views by id and keeps them for the next bind.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // A miss also stores a null lookup result, but null reads as absent, so a missing id is
        // searched again on every call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked; a wrong target type fails with ClassCastException where the
        // caller receives the value.
        return (T) view;
    }

    public <T extends View> T get(int id) {
        return findView(id);
    }

    public View getView(int id) {
        return findView(id);
    }

    public TextView getTextView(int id) {
        return findView(id);
    }

    public ImageView getImageView(int id) {
        return findView(id);
    }
}
