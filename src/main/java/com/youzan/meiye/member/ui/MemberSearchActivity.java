/*
 * Search screen for members. initData puts a MemberSearchFragment into the content container and
 * keeps it. Submitted queries, and changed text longer than three characters, are passed to that
 * fragment's search.
 */
package com.youzan.meiye.member.ui;

import android.text.InputType;

import com.youzan.meiye.base.utils.KeyboardUtil;
import com.youzan.meiye.common.base.SearchActivity;
import com.youzan.meiye.member.MemberResources;
import com.youzan.router.annotation.Nav;

@Nav("//member/search")
public class MemberSearchActivity extends SearchActivity {

    private MemberSearchFragment searchFragment;

    @Override
    protected void onQuerySubmitted(final String query) {
        // Empty submissions are dropped, so no request is made for an empty query.
        if (!query.isEmpty()) {
            searchFragment.search(query);
        }
    }

    @Override
    protected void onQueryChanged(final String newText) {
        // Changed text starts a search once it has at least four characters, e.g. "1381" searches
        // and "138" does not.
        if (newText.length() > 3) {
            onQuerySubmitted(newText);
        }
    }

    @Override
    public void setLoading(final boolean loading) {

    }

    @Override
    protected int getContainerLayoutId() {
        return MemberResources.Layouts.member_activity_search;
    }

    @Override
    protected void initViews() {
        setTitle("");

    }

    @Override
    protected void initData() {
        searchFragment = getPresenter()
                .show(MemberSearchFragment.class, MemberResources.Ids.content_container, null);
    }

    @Override
    protected String getQueryHint() {
        return getString(MemberResources.Strings.member_search_hint);
    }

    @Override
    protected void onSearchClosed() {
        // The second argument false clears the text without submitting it, so closing the search
        // starts no empty search.
        searchView.setQuery("",false);
        KeyboardUtil.hideKeyboard(searchView);
    }

    @Override
    protected boolean isSearchIconified() {
        return false;
    }

    @Override
    protected int getRawInputType() {
        // Combines the number and phone input-class flags with a bitwise OR.
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE;
    }
}
