/*
 * Product goods model that adds postage and a total stock count to the shared goods fields, with
 * plain accessors.
 */
package com.youzan.meiye.goodsapi.model.product;

import android.support.annotation.Keep;

import com.youzan.meiye.goodsapi.model.MeiyeGoods;

@Keep
public class MeiyeGoodsProduct extends MeiyeGoods {

    private long postage;

    private int totalStockNum;

    public long getPostage() {
        return this.postage;
    }

    public int getTotalStockNum() {
        // A negative stored stock reads as zero, for example -3 gives 0. The setter stores the raw
        // value, so the clamp applies only on read.
        return totalStockNum < 0 ? 0 : totalStockNum;
    }

    public void setPostage(long postage) {
        this.postage = postage;
    }

    public void setTotalStockNum(int totalStockNum) {
        this.totalStockNum = totalStockNum;
    }

}
