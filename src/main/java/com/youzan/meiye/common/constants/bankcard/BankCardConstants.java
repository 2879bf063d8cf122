/*
 * Event name sent when a card is selected, formed as prefix, dot, name.
 */
package com.youzan.meiye.common.constants.bankcard;

public interface BankCardConstants {

    String BAN_KA_SELECTED_CARD_EVENT = String.format("%s.%s", "com.youzan.meiye", "EVENT_BAN_KA_SELECTED_CARD");
}
