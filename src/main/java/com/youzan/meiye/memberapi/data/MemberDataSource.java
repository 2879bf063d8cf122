/*
 * Turns member queries into JSON query strings and sends them through a Retrofit MemberService
 * proxy. Each method fills a HashMap, serializes it with JsonUtil.toJsonArray, calls the matching
 * service method and composes a ResponseTransformer, so callers get the payload type and not the
 * PlainResponse wrapper.
 */
package com.youzan.meiye.memberapi.data;

import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.base.network.response.SimpleListResponse;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.memberapi.model.MemberListEntity;
import com.youzan.meiye.memberapi.model.OrderAssetsInfo;
import com.youzan.meiye.memberapi.service.MemberService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 负责数据请求
 */

public class MemberDataSource {

    /**
     * Retrofit proxy for MemberService. It is built once per MemberDataSource and reused for every
     * request.
     */
    private MemberService service;

    public MemberDataSource() {
        service = com.youzan.mobile.zannet.ZanNetHttpClient.getInstance()
                .getRetrofit("https://beauty.example/api/gw/")
                .create(MemberService.class);
    }

    /**
     * 获取客户的会员资产信息
     *
     * @param yzUid 用户唯一编码
     */
    public Observable<OrderAssetsInfo> getOrderAssets(String yzUid) {
        Map<String, Object> map = new HashMap<>();
        map.put("yzUid", yzUid);
        // The whole map goes out as one JSON string in the json query parameter.
        String json = JsonUtil.toJsonArray(map);
        return service.getAssets(json)
                .compose(new ResponseTransformer<OrderAssetsInfo>());
    }

    /**
     * 按关键字分页搜索客户列表
     *
     * @param keyword 关键字，为空时不按关键字过滤
     */
    public Observable<SimpleListResponse<MemberListEntity>> listMemberWithMobile(String keyword, int keywordType, int pageNo, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        // keyword must not be null. An empty keyword drops both keyword and keywordType, so
        // keywordType is sent only together with a keyword.
        if(!keyword.isEmpty()) {
            map.put("keyword", keyword);
            // -1 means no type. For example, keyword "138" with type -1 sends only keyword,
            // pageNo, pageSize and desc.
            if(keywordType != -1) {
                map.put("keywordType", keywordType);
            }
        }
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("desc", 1); // 降序

        return service.listMembersByMobile(JsonUtil.toJsonArray(map))
                .compose(new ResponseTransformer<SimpleListResponse<MemberListEntity>>());
    }
}
