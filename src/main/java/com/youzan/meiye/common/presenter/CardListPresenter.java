/*
 * Pages through card lists for a view. Both refresh and loadNextPage set the page and call
 * loadCards, whose callback decides whether more pages exist and either replaces or appends the
 * shown cards. The view must be attached before any load, since every path dereferences it. All
 * requests go into one subscription set, which refresh and detach clear so that pending responses
 * are dropped.
 */
package com.youzan.meiye.common.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.base.network.response.SimpleListResponse;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.goodsapi.card.CardApi;
import com.youzan.meiye.goodsapi.model.card.MeiyeCard;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.SilentSubscriber;

import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class CardListPresenter implements IPresenter {

    private CardListView view;
    private int cardType = 0;
    private int statusMin = 1;
    private int statusMax = 2;
    private int cardStatus = 1;
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Set only by a response; loadCards resets it first, so loadNextPage does nothing while a
     * request is in flight.
     */
    private boolean hasMore = false;

    private String logTag = "CardListPresenter";

    private CompositeSubscription disposables = new CompositeSubscription();

    public void refresh() {
        currentPage = 1;
        // Cancels any in-flight request so that its result cannot overwrite the fresh first page.
        disposables.clear();
        loadCards();
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setView(@NonNull CardListView view) {
        this.view = view;
    }

    @Override
    public void attach(@NonNull IView view) {
        setView((CardListView) view);
    }

    public void loadNextPage() {
        if (hasMore) {
            currentPage++;
            loadCards();
        }
    }

    public void loadCards() {
        view.setLoading(true);
        hasMore = false;
        // Captures the requested page, so the callbacks judge first-page and more-pages against
        // this request rather than a later currentPage.
        final int page = currentPage;
        ZanLog.info(logTag, "cardType = " + cardType + "currentPage =" + currentPage);
        disposables.add(
                CardApi.fetchCardList("", cardType, statusMin, cardStatus, statusMax, currentPage, pageSize)
                        .subscribe(new SilentSubscriber() {
                            public void handleResponse(SimpleListResponse<MeiyeCard> response) {
                                view.setLoading(false);
                                // More pages exist when the pages fetched so far hold fewer cards
                                // than the total; e.g. page 2 with size 20 and total 45 gives 40 <
                                // 45, so true.
                                hasMore = response.list != null && page * pageSize < response.total;
                                view.setHasMore(hasMore);
                                if (page == 1) {
                                    view.showCards(response.list);
                                } else {
                                    view.appendCards(response.list);
                                }

                            }

                            @Override
                            public void onNetError(NetException e) {
                                ZanLog.error(logTag, e, "cardType = " + cardType + "currentPage =" + page);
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

    @Override
    public void detach() {
        disposables.clear();
    }

    public interface CardListView extends IView {

        void showCards(List<MeiyeCard> cards);

        void showError();

        void appendCards(List<MeiyeCard> list);

        void setHasMore(boolean hasMore);
    }
}
