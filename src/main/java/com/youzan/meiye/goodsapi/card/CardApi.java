/*
 * fetchCardList packs its filters and paging values into a map and serialises the map with
 * JsonUtil. It hands that string to the shared Retrofit service. It then composes
 * ResponseTransformer to turn the returned PlainResponse into the SimpleListResponse that callers
 * observe.
 */
package com.youzan.meiye.goodsapi.card;

import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.base.network.response.SimpleListResponse;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.goodsapi.api.CardService;
import com.youzan.meiye.goodsapi.model.card.MeiyeCard;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class CardApi {

    /**
     * Created once when the class loads and shared by every call.
     */
    private static CardService service =
            com.youzan.mobile.zannet.ZanNetHttpClient.getInstance()
                    .getRetrofit("https://gateway.example/api/gw/")
                    .create(CardService.class);

    public static Observable<SimpleListResponse<MeiyeCard>> fetchCardList(
            String keyword,
            int cardType,
            int display,
            int desc,
            int orderByType,
            int pageNo, int pageSize) {
        // The map keys are the exact names sent in the JSON, so renaming one changes the request
        // the server receives.
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("cardType", cardType);
        map.put("desc", desc);
        map.put("orderByType", orderByType);
        map.put("pageNo", pageNo);
        map.put("display", display);
        map.put("pageSize", pageSize);
        String json = JsonUtil.toJson(map);
        return service.listMemberCards(json).compose(new ResponseTransformer());
    }
}
