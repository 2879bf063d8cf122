/*
 * Paged response that adds a total count to the base response. getListData returns that count
 * bundled with the data.
 */
package com.youzan.meiye.base.network.response;

import android.support.annotation.Keep;
import android.support.v4.util.Pair;

/**
 * 分页成功回包
 *
 * @param <T> 子类
 */
@Keep
public class PageListResponse<T> extends BaseResponse<T> {
    public int count;

    /**
     * 将列表信息和分页总数捆绑返回
     *
     * @return 分页数据
     */
    public Pair<T, Integer> getListData() {
        return new Pair<>(getData(), count);
    }
}
