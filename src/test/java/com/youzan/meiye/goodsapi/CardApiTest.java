package com.youzan.meiye.goodsapi;

import static org.junit.Assert.assertEquals;

import com.youzan.meiye.base.network.response.SimpleListResponse;
import com.youzan.meiye.goodsapi.card.CardApi;
import com.youzan.meiye.goodsapi.model.card.MeiyeCard;
import com.youzan.meiye.orderapi.OrderTestKit;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sellable member cards, page by page and by card type, from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardApiTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        OrderTestKit.initApp();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void cardListPagesAndFiltersByType() throws Exception {
        SimpleListResponse<MeiyeCard> first = OrderTestKit.await(CardApi.fetchCardList("", 0, 1, 1, 2, 1, 20));
        SimpleListResponse<MeiyeCard> second = OrderTestKit.await(CardApi.fetchCardList("", 0, 1, 1, 2, 2, 20));
        SimpleListResponse<MeiyeCard> prepaid = OrderTestKit.await(CardApi.fetchCardList("", 4, 1, 1, 2, 1, 20));

        assertEquals(23, first.total);
        assertEquals(20, first.list.size());
        assertEquals(3, second.list.size());
        assertEquals("次卡01", second.list.get(2).getCardName());
        assertEquals(5, prepaid.total);
        for (MeiyeCard card : prepaid.list) {
            assertEquals(4, card.getCardType());
        }
    }
}
