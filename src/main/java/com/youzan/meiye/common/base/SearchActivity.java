/*
 * Adds a SearchView to the toolbar through the menu_search menu and forwards its events to the
 * abstract callbacks. onCreateOptionsMenu inflates the menu and styles the SearchView in
 * setupSearchView. A non-empty submitted query clears focus and reaches onQuerySubmitted, every
 * text change reaches onQueryChanged, and the close button reaches onSearchClosed. The query field
 * takes the intent's "query" extra, but only inside setContentView(int); the toolbar base's
 * onCreate uses the View overload. If the query is non-empty when the menu is built, the view
 * expands and the query is submitted at once.
 */
package com.youzan.meiye.common.base;

import android.app.SearchManager;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youzan.meiye.base.utils.DensityUtil;
import com.youzan.meiye.common.R;

public abstract class SearchActivity extends RxActivity {
    protected SearchView searchView = null;
    /**
     * Empty rather than null until setContentView(int) stores the intent extra.
     */
    protected String query = "";

    protected abstract String getQueryHint();

    /**
     * 当有查询内容提交时，执行查询。
     *
     * @param queryText 提交的内容
     */
    protected abstract void onQuerySubmitted(String queryText);

    /**
     * 当搜索内容发生改变时的回调
     *
     * @param newText 搜索内容
     */
    protected abstract void onQueryChanged(String newText);

    /**
     * 关闭搜索框时的回调
     */
    protected abstract void onSearchClosed();

    /**
     * @return icon状态
     */
    protected abstract boolean isSearchIconified();

    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    protected int getRawInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    @SuppressWarnings("deprecation")
    private void setupSearchView(final SearchView search) {
        SearchManager searchManager = (SearchManager) getSystemService(android.content.Context.SEARCH_SERVICE);
        // getSearchableInfo returns the searchable configuration declared for this activity's
        // component, or null when it declares none.
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        //设置最大宽度
        if (getToolbar() != null) {
            // Limits the width to the toolbar's measured width minus 60dp, as converted by
            // DensityUtil.
            search.setMaxWidth(getToolbar().getMeasuredWidth() - DensityUtil.dp2px(this, 60.0));
        }
        //设置是否显示搜索框展开时的提交按钮
        search.setSubmitButtonEnabled(false);
        // Collapsed to an icon by default; isSearchIconified then picks the starting state.
        search.setIconifiedByDefault(true);
        //设置是否显示为icon
        search.setIconified(isSearchIconified());

        // The appcompat SearchView's internal views are reached by their appcompat ids so they can
        // be restyled.
        ImageView searchButton = (ImageView) search.findViewById(android.support.v7.appcompat.R.id.search_button);
        searchButton.setImageResource(R.mipmap.ic_search);
        ImageView closeButton = (ImageView) search.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        closeButton.setBackground(null);
        closeButton.setImageDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.selector_btn_close_bg, null));

        //remove submit button
        ImageView submitButton = (ImageView) search.findViewById(android.support.v7.appcompat.R.id.search_go_btn);
        // A 0x0 size keeps the go button from taking space even if SearchView makes it visible.
        LinearLayout.LayoutParams submitButtonLp = new LinearLayout.LayoutParams(0, 0);
        submitButton.setLayoutParams(submitButtonLp);

        //修改间距
        View searchEditFrame = search.findViewById(android.support.v7.appcompat.R.id.search_edit_frame);
        // Copies the frame's current params, then sets a zero left margin, a 16dp right margin and
        // weight 1 so the edit frame fills the rest of the row.
        LinearLayout.LayoutParams searchEditFrameLp = new LinearLayout.LayoutParams(searchEditFrame.getLayoutParams());
        searchEditFrameLp.leftMargin = 0;
        searchEditFrameLp.rightMargin = DensityUtil.dp2px(this, 16.0);
        searchEditFrameLp.weight = 1;
        searchEditFrame.setLayoutParams(searchEditFrameLp);

        View searchPlate = search.findViewById(android.support.v7.appcompat.R.id.search_plate);
        // Replaces the plate's default background with transparent.
        searchPlate.setBackgroundColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.transparent, null));

        SearchView.SearchAutoComplete searchSrcText = (SearchView.SearchAutoComplete) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // The input type comes from the overridable getInputType and getRawInputType, both plain
        // text by default. setRawInputType sets the keyboard type without changing how the text is
        // shown.
        searchSrcText.setInputType(getInputType());
        searchSrcText.setRawInputType(getRawInputType());
        searchSrcText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        searchSrcText.setHint(getQueryHint());
        searchSrcText.setCursorVisible(true);
        searchSrcText.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(),
                R.color.text_normal, null));
        searchSrcText
                .setHintTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.text_hint, null));

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //当提交搜索内容时的回调
                submitQuery(search, query);
                // Returning true tells SearchView the submit was handled, so it does not launch
                // its own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //当搜索框发生内容改变时的回调
                onQueryChanged(newText);
                return true;
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                //点击关闭按钮的回调
                onSearchClosed();
                // Returning true stops SearchView from clearing and collapsing itself. That
                // happens when isSearchIconified is false, so a box meant to stay open remains
                // expanded after close.
                return !isSearchIconified();
            }
        });
    }

    private void submitQuery(SearchView view, String query) {
        // An empty query is ignored; otherwise focus leaves the search field before
        // onQuerySubmitted runs.
        if (!"".equals(query)) {
            view.clearFocus();
            onQuerySubmitted(query);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        if (menuItem != null) {
            // The menu_search item must declare a SearchView action view. A missing item or view
            // leaves searchView null and skips setup.
            searchView = ((SearchView) menuItem.getActionView());
            if (searchView != null) {
                setupSearchView(searchView);
                // Restores the stored query: the view expands, then setQuery with submit true
                // calls onQueryTextSubmit and so onQuerySubmitted.
                if (!TextUtils.isEmpty(query)) {
                    expandSearchView();
                    searchView.setQuery(query, true);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes clicks on the search item; other items go up the super chain.
        return item.getItemId() == R.id.menu_search || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void expandSearchView() {
        if (searchView != null && searchView.isIconified()) {
            // Expands by simulating a tap on the collapsed search icon. Does nothing when the view
            // is already expanded or the menu does not exist yet.
            searchView.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        String query = getIntent().getStringExtra("query");
        // A missing extra becomes an empty query. setQuery with submit false fills the field
        // without calling onQuerySubmitted.
        this.query = query == null ? "" : query;
        if (this.searchView != null) {
            this.searchView.setQuery(this.query, false);
        }
    }
}
