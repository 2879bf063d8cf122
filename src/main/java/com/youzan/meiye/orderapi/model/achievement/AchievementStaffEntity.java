/*
 * Carries one staff member's share of performance and commission for an order item, and turns the
 * commission method code into a display string. It reads that string from the application context
 * held by AppHolder, so that context must already be set when the getter is called.
 */
package com.youzan.meiye.orderapi.model.achievement;

import android.support.annotation.Keep;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.orderapi.ResourceIds;

/**
 * 业绩信息包含人员信息
 */
@Keep
public class AchievementStaffEntity {

    /**
     * 人员名称
     */
    public String name;

    /**
     * 佣金
     */
    public long commission;

    /**
     * 佣金计算方式 1-比例 2-定额
     */
    public int commissionWay;

    /**
     * 佣金比例
     */
    public long commissionProportion;

    /**
     * 是否已分配 0-未分配 1-已分配
     */
    public int assigned;

    /**
     * 分配业绩
     */
    public long performance;

    /**
     * 业绩比例
     */
    public long performanceProportion;

    /**
     * 人员id
     */
    public int id;

    /**
     * 获取佣金计算方式
     */
    public String getCommissionWay () {
        // A commissionWay of 1 gives the proportion string and 2 gives the fixed-amount string.
        // Any other value, including the default 0, gives an empty string instead of null.
        if (commissionWay == 1) {
            return AppHolder.getInstance().getContext().getString(ResourceIds.StringIds.achievement_commission_proportion);
        } else if (commissionWay == 2) {
            return AppHolder.getInstance().getContext().getString(ResourceIds.StringIds.achievement_commission_fixed);
        }
        return "";
    }


}
