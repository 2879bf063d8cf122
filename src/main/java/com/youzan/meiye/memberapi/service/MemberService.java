/*
 * Retrofit interface declaring GET endpoints relative to the base URL its creator supplies. Each
 * endpoint takes its whole request as one JSON string in the json query parameter and returns an
 * Observable of a PlainResponse wrapper.
 */
package com.youzan.meiye.memberapi.service;

import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.meiye.base.network.response.SimpleListResponse;
import com.youzan.meiye.memberapi.model.MemberListEntity;
import com.youzan.meiye.memberapi.model.OrderAssetsInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface MemberService {

    /**
     * 获取客户的会员资产信息
     *
     * @param json json格式的网络请求数据
     */
    @GET("mei/customer/seller/assets")
    Observable<PlainResponse<OrderAssetsInfo>> getAssets(@Query("json") String json);

    /**
     * 分页查询客户列表
     *
     * @param json json格式的网络请求数据
     */
    @GET("mei/customer/seller/listMemberWithMobile")
    Observable<PlainResponse<SimpleListResponse<MemberListEntity>>> listMembersByMobile(@Query("json") String json);

}
