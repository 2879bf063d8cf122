/*
 * Holds an order search's title, keyword text and int keywordType.
 */
package com.youzan.meiye.common.model.order;

import android.support.annotation.Keep;

@Keep
public class OrderSearchFilter {
    public String title;
    public int keywordType;

    public String keyword;
}
