/*
 * Loads member cards through CardListPresenter into a Cards view that records what it receives.
 * refresh replaces the shown list and loadNextPage appends to it, and each delivery bumps pages,
 * so the tests wait on pages to know a load has finished. The seeded cards fill a first page of 20
 * and a second page of 3, after which hasMore is false, and refreshing again returns to the first
 * 20. A second test checks the recharge screen's loading and error layouts.
 */
package com.youzan.meiye.goodsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.R;
import com.youzan.meiye.banka.ui.recharge.RechargeActivity;
import com.youzan.meiye.common.presenter.CardListPresenter;
import com.youzan.meiye.goodsapi.model.card.MeiyeCard;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The sellable member cards, page by page, as CardListPresenter loads them through CardApi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class CardListTest {
    private Backend backend;
    /**
     * Written by Cards: shown holds the cards on screen, pages counts deliveries, and hasMore is
     * the last flag the presenter set.
     */
    private final List<MeiyeCard> shown = new ArrayList<>();
    private int pages;
    private boolean hasMore;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void cardListPagesUntilTheLastCard() throws Exception {
        CardListPresenter presenter = new CardListPresenter();
        presenter.attach(new Cards());

        presenter.refresh();
        Await.idleUntil(() -> pages == 1);
        assertEquals(20, shown.size());
        assertTrue(hasMore);

        presenter.loadNextPage();
        Await.idleUntil(() -> pages == 2);
        assertEquals(23, shown.size());
        // Index 22 is the last of the 23 cards, the third one on page two.
        assertEquals("次卡01", shown.get(22).getCardName());
        assertFalse(hasMore);

        presenter.refresh();
        Await.idleUntil(() -> pages == 3);
        // refresh goes through showCards, which clears before appending, so the count falls back
        // to one page instead of growing to 43.
        assertEquals(20, shown.size());
    }

    @Test
    public void rechargeScreenShowsItsLoadingViewWhileCardsLoad() {
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        activity.setLoading(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_abs_back_loading_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_abs_back_load_error_layout).getVisibility());
    }

    private class Cards implements CardListPresenter.CardListView {
        @Override
        public void showCards(List<MeiyeCard> cards) {
            // Delegating to appendCards after clearing means a refresh also increments pages.
            shown.clear();
            appendCards(cards);
        }

        @Override
        public void appendCards(List<MeiyeCard> list) {
            shown.addAll(list);
            pages++;
        }

        @Override
        public void setHasMore(boolean more) {
            hasMore = more;
        }

        /**
         * Errors and loading state are ignored; a failed load never advances pages, so the wait on
         * pages does not end as it would on success.
         */
        @Override
        public void showError() {
        }

        @Override
        public void setLoading(boolean loading) {
        }

        @NonNull
        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }
    }
}
