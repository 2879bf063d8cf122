/*
 * Gson model carrying only a shop's kdtId, kept by @Keep from being renamed or stripped.
 */
package com.youzan.meiye.common.data;

import android.support.annotation.Keep;

@Keep
public class ShopInfo {

    private long kdtId;

    public long getKdtId() {
        return kdtId;
    }

    public void setKdtId(long kdtId) {
        this.kdtId = kdtId;
    }
}
