/*
 * Groups shop, account and staff identifiers and names as public string fields with no logic; even
 * the id values are kept as strings.
 */
package com.youzan.meiye.common.model.shop;

import android.support.annotation.Keep;

@Keep
public class SelectShopSession {
    public String adminId;
    public String role;
    public String shopIcon;
    public String shopId;
    public String shopName;
    public String yzAcc;
    public String aid;
    public String bid;
    public String staffId;
    public String staffName;

    public SelectShopSession() {
    }
}
