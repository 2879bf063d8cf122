/*
 * Event names for service detail, service list and time or technician choice results, each built
 * by joining a shared package prefix and a name with a dot, plus a source-only marker annotation.
 */
package com.youzan.meiye.common.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Interface fields are implicitly public static final and are formatted once, when the interface
 * is initialised.
 */
public interface ServiceConstants {

    //服务详情 － 取消成功
    String SERVICE_DETAIL_CANCEL_SUCCESS_EVENT = String.format("%s.%s", "com.youzan.meiye", "SERVICE_DETAIL_CANCEL_SUCCESS");

    //服务详情 － 编辑成功
    String SERVICE_DETAIL_UPDATE_SUCCESS_EVENT = String.format("%s.%s", "com.youzan.meiye", "SERVICE_DETAIL_UPDATE_SUCCESS");

    //服务列表 需要刷新
    String SERVICE_LIST_NEED_UPDATE_EVENT = String.format("%s.%s", "com.youzan.meiye", "SERVICE_LIST_NEED_UPDATE");

    //时间选择 结果action
    String EVENT_CHOICE_TIME_ACTION = String.format("%s.%s", "com.youzan.meiye", "EVENT_CHOICE_TIME_ACTION");

    //技师选择 结果action
    String EVENT_CHOICE_TECH_ACTION = String.format("%s.%s", "com.youzan.meiye", "EVENT_CHOICE_TECH_ACTION");

    @Retention(RetentionPolicy.SOURCE)
    @interface PromotionType {
    }
}
