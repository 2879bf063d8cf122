/*
 * Holds one page of list items together with paging info. Gson's SerializedName binds the
 * Paginator fields to the JSON keys page, pageSize and totalCount.
 */
package com.youzan.meiye.base.network.response;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/*************************************************
 * 列表数据及分页信息
 *************************************************/
@Keep
public class SimpleListResponse2<T> {

    public List<T> items;
    public Paginator paginator;

    @Keep
    public class Paginator{
        @SerializedName("page")
        public int page;
        @SerializedName("pageSize")
        public int pageSize;
        @SerializedName("totalCount")
        public int totalCount;
    }

}
