/*
 * Groups two marker annotations, one for the subscribe order type and one for companion task
 * status; SOURCE retention means neither is kept after compilation.
 */
package com.youzan.meiye.orderapi.subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SubscribeApiConstants {

    /**
     * 预订订单类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SubscribeType {
    }

    /**
     * 同行人预约任务状态
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SubscribeTaskStatus {
    }
}
