/*
 * Base RecyclerView adapter that shows an optional header at position 0, then the data items, then
 * an optional load-more row, then an optional footer last. Each extra row has a sentinel view type
 * that getItemViewType assigns and onCreateViewHolder dispatches on: MIN_VALUE for the header,
 * MAX_VALUE for load-more and MAX_VALUE - 1 for the footer. Every other position has the header
 * offset removed and goes to the subclass hooks for type, holder creation, binding and id. Item
 * views route clicks through the adapter to an optional AdapterHelper. The items list is shared
 * with subclasses and is changed in place.
 */
package com.youzan.titan;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youzan.titan.holder.FooterViewHolder;
import com.youzan.titan.holder.HeaderViewHolder;
import com.youzan.titan.holder.LoadMoreViewHolder;
import com.youzan.titan.internal.AdapterHelper;

import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private View loadMoreView;
    private View headerView;
    private View footerView;
    protected List<T> items;
    /**
     * May be null; clicks are then ignored and long clicks report not handled.
     */
    private AdapterHelper listener;

    private boolean headerEnabled;
    private boolean footerEnabled;
    private boolean loadMoreEnabled;

    /**
     * Used only when loadMoreView is null; 0 selects the default layout, and the two setters keep
     * this field and loadMoreView exclusive.
     */
    @LayoutRes private int loadMoreLayoutRes;

    /**
     * Adds one for each enabled extra row, so a header and load-more row with 4 items give 6.
     */
    @Override public int getItemCount() {
        int count = 0;

        if (loadMoreEnabled) {
            count++;
        }

        if (headerEnabled) {
            count++;
        }

        if (footerEnabled) {
            count++;
        }

        return count + getDataCount();
    }

    @Override public long getItemId(int position) {
        // While load-more is enabled, the last position other than 0 gets id -1; every other
        // position drops the header offset before calling getItemIdAt.
        if (loadMoreEnabled && position != 0 && getItemCount() - 1 == position) {
            return -1L;
        } else {
            int realPosition = headerEnabled ? position - 1 : position;
            return getItemIdAt(realPosition);
        }
    }

    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    public abstract long getItemIdAt(int position);

    /**
     * You can provide different type of view using this,
     * but don't return load-more view type
     */
    protected int getItemTypeForPosition(int position) {
        return 0;
    }

    /**
     * Example with header, load-more and footer on and 3 items, count 6: position 0 is the header,
     * 1 to 3 are items 0 to 2, 4 is load-more (count - 2) and 5 is the footer.
     */
    @Override public int getItemViewType(int position) {
        int holderType = Integer.MAX_VALUE;

        if (headerEnabled && position == 0) {   // header
            holderType = Integer.MIN_VALUE;

        } else if (footerEnabled && getItemCount() - 1 == position) {   // footer
            // Equals Integer.MAX_VALUE - 1 and must match the footer check in onCreateViewHolder.
            holderType = 2147483646;

        } else if (loadMoreEnabled && !footerEnabled && getItemCount() - 1 == position
                   || loadMoreEnabled && footerEnabled && getItemCount() - 2 == position) {  // load-more
            holderType = Integer.MAX_VALUE;

        } else { // item
            int realPosition = headerEnabled ? position - 1 : position;
            // Subclass types must avoid the three sentinel values, or those rows would get
            // extra-row holders.
            holderType = getItemTypeForPosition(realPosition);
        }

        return holderType;
    }

    protected RecyclerView.ViewHolder createLoadMoreViewHolder(ViewGroup parent) {
        LoadMoreViewHolder loadMoreViewHolder = null;

        // The load-more view is inflated once into the field, and later holders wrap that same
        // view.
        if (loadMoreView != null) {
            loadMoreViewHolder = new LoadMoreViewHolder(loadMoreView);

        } else {
            if (loadMoreLayoutRes != 0) {
                loadMoreView = LayoutInflater.from(parent.getContext()).inflate(loadMoreLayoutRes, parent, false);

            } else {
                loadMoreView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.Layout.layout_default_more_view, parent, false);
            }
            loadMoreViewHolder = new LoadMoreViewHolder(loadMoreView);
        }
        return loadMoreViewHolder;
    }

    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Forces the header to full width and wrapped height whatever params it was given.
        headerView.setLayoutParams(layoutParams);
        return new HeaderViewHolder(headerView);
    }

    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(layoutParams);
        return new FooterViewHolder(footerView);
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Sentinel types are checked first; anything else is an item type from the subclass.
        if (Integer.MAX_VALUE == viewType) {
            holder = createLoadMoreViewHolder(parent);

        } else if (Integer.MIN_VALUE == viewType) {
            holder = createHeaderViewHolder(parent);

        } else if (2147483646 == viewType) {
            holder = createFooterViewHolder(parent);

        } else {
            // Item view holder
            holder = createItemViewHolder(parent, viewType);
        }

        return holder;
    }

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bind views here
        if (holder instanceof LoadMoreViewHolder) {
            // Shown only when at least one data item exists: with the header and load-more on and
            // no items, the count of 2 equals the extras and the row is GONE.
            holder.itemView.setVisibility((getItemCount() > countExtraItems() && loadMoreEnabled) ? View.VISIBLE : View.GONE);

        } else if (holder instanceof HeaderViewHolder) {
            holder.itemView.setVisibility(headerEnabled ? View.VISIBLE : View.GONE);

        } else if (holder instanceof FooterViewHolder) {
            holder.itemView.setVisibility(footerEnabled ? View.VISIBLE : View.GONE);

        } else {
            // item
            holder.itemView.setOnClickListener(this);
            // Both listeners are the adapter itself, which forwards to the AdapterHelper.
            holder.itemView.setOnLongClickListener(this);

            int realPosition = headerEnabled ? position - 1 : position;
            bindItemViewHolder(holder, realPosition);
        }
    }

    private int countExtraItems() {
        int size = 0;

        if (footerEnabled) {
            size++;
        }

        if (headerEnabled) {
            size++;
        }

        if (loadMoreEnabled) {
            size++;
        }

        return size;
    }

    public void setLoadMoreView(View loadMoreView) {
        // Clearing the layout id makes this view take precedence; no refresh is sent, so it
        // applies to holders created afterwards.
        this.loadMoreLayoutRes = 0;
        this.loadMoreView = loadMoreView;
    }

    public void setListener(AdapterHelper listener) {
        this.listener = listener;
    }

    public void addItems(List<T> items) {
        // Does nothing for null or empty input, when no list is attached, or when given the
        // adapter's own list, since addAll onto itself would duplicate it.
        if (items == null || this.items == null || items.size() <= 0 || items == this.items) {
            return;
        }

        int lastIndex = this.items.size();
        this.items.addAll(items);
        // The hook sees the full merged list before the insertion is announced.
        onDataAdded(this.items);
        // The insert range is offset by the header: with a header on and 5 items, adding 3
        // notifies 3 items inserted at position 6.
        notifyItemRangeInserted(lastIndex + getHeaderCount(), items.size());
    }

    /**
     * Called after new items were appended; does nothing by default
     */
    public void onDataAdded(List<T> items) {
    }

    @Override public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v);
        }
    }

    @Override public boolean onLongClick(View v) {
        return listener != null? listener.onItemLongClick(v) : false;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Show the load more view below items, or above the footer if you set footer
     * @param loadMoreEnabled true: show the custom load-more view, otherwise gone
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        // A full refresh is needed because toggling the row shifts the footer position and changes
        // the item count.
        notifyDataSetChanged();
    }

    /**
     * Returns the data item associated with the specified position in the data set
     * @param position position of the item
     * @return data item
     */
    public T getItem(int position) {
        // Returns null when no list is attached or when the position is at or past the end.
        return items != null && position <= items.size() - 1 ? items.get(position) : null;
    }

    /**
     * get the header count
     * @return 0 : no header, 1 : have header
     */
    public int getHeaderCount() {
        // Also used by addItems to turn data indices into adapter positions.
        return headerEnabled ? 1 : 0;
    }

    /**
     * set the load-more layout
     * @param loadMoreLayoutRes load-more layout resource
     */
    public void setLoadMoreLayout(@LayoutRes int loadMoreLayoutRes) {
        // Dropping the cached view makes the next load-more holder inflate this layout.
        this.loadMoreView = null;
        this.loadMoreLayoutRes = loadMoreLayoutRes;
    }

    /**
     * get item data
     * @return item data
     */
    public List<T> getItems() {
        return this.items;
    }

    public void clearItems() {
        if (this.items != null) {
            // The list is cleared in place, so any caller that shares it sees it empty.
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    public boolean isFooterEnabled() {
        return footerEnabled;
    }
}
