/*
 * Retrofit declaration of the session endpoints. Every call is a GET, and structured input travels
 * as a single JSON string in the json query parameter. Paths are relative, so they resolve against
 * the base URL passed to ServiceFactory.createService, and each reply is wrapped in PlainResponse
 * with the payload type shown.
 */
package com.youzan.meiye.accountapi.service;

import com.youzan.meiye.accountapi.model.AccountInfo;
import com.youzan.meiye.accountapi.model.ShopInfo;
import com.youzan.meiye.base.network.response.PlainResponse;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountService {
    @GET("session/s/logout")
    Observable<PlainResponse<String>> logout();

    @GET("session/s/pwd/login")
    Observable<PlainResponse<AccountInfo>> loginByPassword(@Query("json") String json);

    @GET("session/s/check")
    Observable<PlainResponse<Object>> checkSession();

    @GET("session/shop/bind")
    Observable<PlainResponse<AccountInfo>> bindShop(@Query("json")String json);

    @GET("session/s/token/refresh")
    Observable<PlainResponse<String>> refreshToken();

    @GET("session/device/pushInfo")
    Observable<PlainResponse<Object>> uploadPushInfo(@Query("json")String json);

    @GET("session/shop/list")
    Observable<PlainResponse<ArrayList<ShopInfo>>> getShopList();
}
