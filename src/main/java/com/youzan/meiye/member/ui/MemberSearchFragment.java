/*
 * Member search results list. initPresenter creates a MemberSearchPresenter and registers this
 * fragment as its view. search stores the keyword and asks the presenter, which calls back
 * showMembers, setHasMore, setLoading and showError. loadMore asks for the next page, while
 * refresh and error retry run loadData with the stored keyword. Tapping a row posts the chosen
 * member on the EventBus inside an Intent and finishes the host activity.
 */
package com.youzan.meiye.member.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.common.bus.EventBus;
import com.youzan.meiye.common.constants.member.MemberConstants;
import com.youzan.meiye.common.presenter.MemberSearchPresenter;
import com.youzan.meiye.common.system.BaseListFragment;
import com.youzan.meiye.member.MemberResources;
import com.youzan.meiye.memberapi.model.MemberListEntity;
import com.youzan.yzimg.YzImgView;

import java.util.ArrayList;
import java.util.List;

public class MemberSearchFragment extends BaseListFragment
        implements MemberSearchPresenter.MemberSearchView, com.youzan.titan.internal.AdapterHelper.OnItemClickListener {

    private com.youzan.titan.SingleLayoutAdapter<MemberListEntity> adapter;
    /**
     * The adapter is built over this same list, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private List<MemberListEntity> memberList = new ArrayList<>();

    MemberSearchPresenter presenter;
    /**
     * Last keyword passed to search; loadData reuses it for refresh and retry.
     */
    private String keyword;


    @Override
    public void onItemClick(final RecyclerView parent, final View view, final int position,
            final long id) {
        // Logs the selected entity as JSON before it is posted.
        com.youzan.mobile.zanlog.ZanLog.info(logTag, "SelectMember = " + JsonUtil.toJson(adapter.getItem(position)));
        Intent intent = new Intent(MemberConstants.SELECTED_MEMBER_EVENT);
        // Receivers of SELECTED_MEMBER_EVENT have to read the entity under this exact
        // "MEMBER_ENTITY" key.
        intent.putExtra("MEMBER_ENTITY",adapter.getItem(position));
        EventBus.getInstance().post(intent);
        // Finishes only while attached to an activity that is not already finishing.
        if(getActivity()!=null &&!getActivity().isFinishing()){
            getActivity().finish();
        }
    }

    @Override
    public void showMembers(final List<MemberListEntity> members, boolean isFirstPage) {
        //members有可能为null
        if (members == null || isFirstPage) {
            recyclerView.getLayoutManager().scrollToPosition(0);
            memberList.clear();
        }
        if (members != null) {
            memberList.addAll(members);
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
        hideStatusViews();
    }

    @Override
    public void setHasMore(final boolean isHasMore) {
        // Turns the adapter's load-more trigger on or off; loadMore is reached only while it is
        // on.
        adapter.setLoadMoreEnabled(isHasMore);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onRefresh() {
        // A refresh searches the stored keyword again from the first page.
        loadData();
    }

    @Override
    public void loadMore() {
        // The next page relies on the presenter keeping the state of the last search.
        presenter.loadNextPage();
    }

    @Override
    protected void onErrorRetry() {
        loadData();
    }

    @Override
    public void showError() {
        showErrorView();
    }

    @Override
    public void setLoading(final boolean loading) {
        setRefreshing(loading);
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // Storing the keyword first lets onRefresh and onErrorRetry repeat this same query.
        presenter.search(this.keyword);
    }

    @Override
    protected void initPresenter() {
        presenter = new MemberSearchPresenter();
        presenter.setView(this);
    }

    @Override
    protected void initData() {
        // Each row binds avatar, name with memo, mobile and member number from MemberListEntity
        // into the member_layout_search_item layout.
        adapter =
                new com.youzan.titan.SingleLayoutAdapter<MemberListEntity>(MemberResources.Layouts
                        .member_layout_search_item, memberList) {
                    @Override
                    public void bindItem(final com.youzan.titan.holder.ViewHolder holder, final int position,
                            final MemberListEntity member) {
                        super.bindItem(holder, position, member);
                        final YzImgView avatarView = (YzImgView) holder
                                .getView(MemberResources.Ids.member_avatar_iv);
                        final TextView nameView = holder.getTextView(MemberResources.Ids.member_name_tv);
                        final TextView mobileView = holder.getTextView(MemberResources.Ids.member_mobile_tv);
                        final TextView memberNoView = (TextView) holder.getView(MemberResources.Ids.member_no_tv);

                        avatarView.loadUrl(member.getAvatarFixed());
                        nameView.setText(member.getMemberNameWithMemo());
                        mobileView.setText(member.mobile);
                        // The member number is put into the order_detail_member_no_title format,
                        // with the no_data_flag string when memberNo is empty or null.
                        memberNoView.setText(String
                                .format(MemberSearchFragment.this.getString(MemberResources.Strings.order_detail_member_no_title),
                                        TextUtils.isEmpty(member.memberNo)
                                                ? MemberSearchFragment.this.getString(MemberResources.Strings.no_data_flag)
                                                : member.memberNo));
                    }
                };
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapterWithDivider(adapter, true);
        setOnItemClickListener(this);
        // The empty view is set up before any data arrives, and the loading view shows until a
        // first search returns.
        showEmpty(emptyImages[0], MemberResources.Strings.no_data_member);
        showLoadingView();
    }

    public void loadData() {
        // With a blank or null keyword no request is made and the loading view stays up; otherwise
        // the stored keyword is searched again.
        if (StringUtil.isBlank(keyword)) {
            showLoadingView();
        } else {
            presenter.search(keyword);
        }
    }
}
