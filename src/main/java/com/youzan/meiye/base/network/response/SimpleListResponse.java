package com.youzan.meiye.base.network.response;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One page of a list: the items, the total count and the page asked for.
 */
@Keep
public class SimpleListResponse<T> {
    public List<T> list;
    public int total;
    public int page;
    public int size;
}
