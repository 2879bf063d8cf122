package com.youzan.meiye.orderapi.model.achievement;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 该项目对应业绩分配信息
 */
@Keep
public class AchievementItemEntity {

    /**
     * 交易项信息，服务或商品
     */

    @SerializedName("orderItem")
    public AchievementOrderEntity orderItemInfo;

    /**
     * 业绩信息包含人员信息
     */
    @SerializedName("performanceInfo")
    public AchievementInfoEntity performanceInfo;

}
