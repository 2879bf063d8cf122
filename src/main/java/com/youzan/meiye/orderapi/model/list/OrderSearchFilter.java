/*
 * Plain holder for a search keyword, an int keyword type and an optional title, filled only
 * through its constructors or public fields.
 */
package com.youzan.meiye.orderapi.model.list;

import android.support.annotation.Keep;

/**
 * 做搜索使用
 */
@Keep
public class OrderSearchFilter {
    public String keyword;
    public int keywordType;

    public OrderSearchFilter() {
    }

    /**
     * This form leaves title null.
     */
    public OrderSearchFilter(final String keyword, final int keywordType) {
        this.keyword = keyword;
        this.keywordType = keywordType;
    }

    public String title;

    public OrderSearchFilter(final String title, final String keyword, final int keywordType) {
        this.title = title;
        this.keyword = keyword;
        this.keywordType = keywordType;
    }
}
