/*
 * Retrofit declaration of the member-card list endpoint. Every filter and paging value travels as
 * one serialised JSON string in the json query parameter.
 */
package com.youzan.meiye.goodsapi.api;

import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.meiye.base.network.response.SimpleListResponse;
import com.youzan.meiye.goodsapi.model.card.MeiyeCard;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface CardService {

    @GET("mei/card/seller/listMemberCard")
    Observable<PlainResponse<SimpleListResponse<MeiyeCard>>> listMemberCards(
            @Query("json") String json);

}
