/*
 * Shared payment constants: two source-retention annotation types with no members, and four action
 * strings, each built by joining a common prefix and an event name with a dot.
 */
package com.youzan.meiye.payapi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PayConstants {
    @Retention(RetentionPolicy.SOURCE)
    @interface FromType {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface PaymentButtonType {

    }

    /**
     * SwipeCardSuccessPresenter posts an Intent with this action after a record is confirmed
     * uploaded.
     */
    String swipePayResultAction = String.format("%s.%s", "com.youzan.meiye", "SWIPE_PAY_RESULT_SUCCESS");
    String paySuccessAction = String.format("%s.%s", "com.youzan.meiye", "PAY_SUCCESS");
    String tableCardBindSuccessAction = String.format("%s.%s", "com.youzan.meiye", "TABLECARD_PAY_BIND_SUCCESS");
    String rechargeItemClickedAction = String.format("%s.%s", "com.youzan.meiye", "EVENT_RECHARGE_ITEM_CLICKED");
}
