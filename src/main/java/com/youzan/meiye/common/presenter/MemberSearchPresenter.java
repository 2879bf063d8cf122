/*
 * Searches members by keyword page by page. search resets to page one and loadNextPage advances,
 * and both run searchMembers, which clears earlier requests and subscribes only after a 500 ms
 * delay. Because clearing happens before the delayed subscription starts, rapid keyword changes
 * send just the last request once input pauses for half a second. Results reach the view with a
 * flag saying whether they start a new list.
 */
package com.youzan.meiye.common.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.base.network.response.SimpleListResponse;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.memberapi.MemberApi;
import com.youzan.meiye.memberapi.model.MemberListEntity;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.SilentSubscriber;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.subscriptions.CompositeSubscription;

public class MemberSearchPresenter implements IPresenter {

    private MemberSearchView view;

    private String keyword = "";
    /**
     * Current page; on a network error it is rolled back by one so the next loadNextPage retries
     * the same page.
     */
    private int pageIndex = 1;

    private String logTag = "MemberSearchPresenter";

    private CompositeSubscription disposables = new CompositeSubscription();

    private void searchMembers() {
        ZanLog.info(logTag, "keyword = " + keyword);
        view.setLoading(true);
        //取消上次请求
        disposables.clear();
        disposables.add(
                MemberApi.getInstance().getDataSource()
                        .listMemberWithMobile(keyword, 1, pageIndex, 20).delaySubscription(500, TimeUnit.MILLISECONDS)
                        .subscribe(new SilentSubscriber() {

                            public void handleResponse(SimpleListResponse<MemberListEntity> response) {
                                // A null response is shown as an empty result and ends paging.
                                if (response == null) {
                                    view.setHasMore(false);
                                    view.showMembers(null, pageIndex == 1);
                                } else {
                                    // Uses the page and size echoed by the server; e.g. page 1,
                                    // size 20, total 35 gives 35 > 20, so more exist.
                                    boolean hasMore = response.total > response.page * response.size;
                                    view.setHasMore(hasMore);
                                    view.showMembers(response.list, pageIndex == 1);
                                }
                                view.setLoading(false);
                            }

                            @Override
                            public void onNetError(NetException e) {
                                ZanLog.error(logTag, e, "listMemberWithMobile error");
                                // Only pages beyond the first are rolled back, which keeps
                                // pageIndex at one or above.
                                if (pageIndex > 1) {
                                    pageIndex--;
                                }
                                view.setLoading(false);
                                view.showError();
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResponse((SimpleListResponse) o);
                            }
                        })
        );
    }

    public void loadNextPage() {
        pageIndex++;
        searchMembers();
    }

    public void setView(@NonNull MemberSearchView view) {
        this.view = view;
    }

    /**
     * A new keyword restarts at page one so its results replace the list rather than append to it.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        pageIndex = 1;
        searchMembers();
    }

    @Override
    public void attach(@NonNull IView view) {
        setView((MemberSearchView) view);
    }

    @Override
    public void detach() {
        disposables.clear();
    }


    public interface MemberSearchView extends IView {

        void showMembers(List<MemberListEntity> members, boolean first);

        void setHasMore(boolean has);

        void showError();
    }
}
