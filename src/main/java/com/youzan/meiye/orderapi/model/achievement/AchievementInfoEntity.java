package com.youzan.meiye.orderapi.model.achievement;

import android.support.annotation.Keep;

/**
 * 业绩信息包含人员信息
 */
@Keep
public class AchievementInfoEntity {
}
