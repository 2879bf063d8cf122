package com.youzan.meiye.accountapi.service;

import com.youzan.meiye.accountapi.model.AccountInfo;
import com.youzan.meiye.accountapi.model.ShopInfo;
import com.youzan.meiye.base.network.response.PlainResponse;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.c_2;

/**
 * Every call is a GET. Requests that take arguments send them as one JSON string in the "json"
 * query parameter, built by the remotes.
 */
public interface AccountService {
    @GET("session/s/logout")
    c_2<PlainResponse<String>> logout();

    @GET("session/s/pwd/login")
    c_2<PlainResponse<AccountInfo>> loginByPassword(@Query("json") String json);

    @GET("session/s/check")
    c_2<PlainResponse<Object>> checkSession();

    @GET("session/shop/bind")
    c_2<PlainResponse<AccountInfo>> bindShop(@Query("json")String json);

    @GET("session/s/token/refresh")
    c_2<PlainResponse<String>> refreshToken();

    @GET("session/device/pushInfo")
    c_2<PlainResponse<Object>> uploadPushInfo(@Query("json")String json);

    @GET("session/shop/list")
    c_2<PlainResponse<ArrayList<ShopInfo>>> getShopList();
}
