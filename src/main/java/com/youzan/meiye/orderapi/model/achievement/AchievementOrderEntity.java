package com.youzan.meiye.orderapi.model.achievement;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 交易项信息，服务或商品
 */
@Keep
public class AchievementOrderEntity {

    /**
     * 项目名称
     */
    public String itemName;

    /**
     * 购买数量
     */
    public int num;

    /**
     * 业绩金额
     */
    public long performancePay;

    /**
     * 原价
     */
    public long price;

    /**
     * 活动名称
     */
    @SerializedName("discountName")
    public String promotionName;

    /**
     * 活动优惠金额
     */
    @SerializedName("discount")
    public long promotionPrice;

    /**
     * 应付金额
     */
    public long realPay;

    /**
     * 项目id
     */
    public String itemId;

    /**
     * 如果是商品则为sku_id
     */
    public long skuId;

    /**
     * sku名称
     */
    public String skuName;

    /**
     * 交易项编号
     */
    public String orderItemNo;

    /**
     * 订单号
     */
    public String orderNo;

}
