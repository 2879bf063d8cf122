package com.youzan.titan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youzan.titan.holder.ViewHolder;

import java.util.List;

/**
 * Adapter that inflates one layout for every data item; subclasses fill each row in bindItem().
 */
public class SingleLayoutAdapter<T> extends HeaderFooterAdapter<T> {
    private int layoutId;

    /**
     * If this Constructor is called, then single item layout is provided.
     * You need override bindItem() to bind ViewHolder and data
     */
    public SingleLayoutAdapter(int layoutId) {
        // items stays null, so the count is 0 and addItems() does nothing until a list is
        // assigned.
        this.layoutId = layoutId;
    }

    public SingleLayoutAdapter(int layoutId, List<T> items) {
        this.layoutId = layoutId;
        this.items = null;
        // The list is kept, not copied, so addItems() and clearItems() change the caller's list.
        this.items = items;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here; RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Empty by default, so rows show the inflated layout unchanged unless overridden.
     */
    public void bindItem(ViewHolder holder, int position, T item) {

    }

    @Override
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemIdAt(int position) {
        // Ids equal positions, so they change when items are inserted above.
        return position;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder defaultHolder = (ViewHolder) holder;
        bindItem(defaultHolder, position, getItem(position));
    }

    /**
     * Returns the data item associated with the specified position in the data set
     *
     * @param position position of the item
     * @return data item
     */
    @Override
    public T getItem(int position) {
        // Null for a negative position or an empty list; the position must still be below the list
        // size.
        return items != null && items.size() > 0 && position >= 0 ? items.get(position) : null;
    }
}
