/*
 * Plain holder for a numeric id, a parent_id and a name, all public, with no logic.
 */
package com.youzan.meiye.common.model.shop;

import android.support.annotation.Keep;

@Keep
public class ShopMainBusiness {
    public long id;
    public long parent_id;
    public String name;

}
