/*
 * Holds the selected-member event name, formatted as prefix, dot, name, and two source-only marker
 * annotations.
 */
package com.youzan.meiye.common.constants.member;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MemberConstants {
    String SELECTED_MEMBER_EVENT = String.format("%s.%s", "com.youzan.meiye", "EVENT_SELECTED_MEMBER");

    @Retention(RetentionPolicy.SOURCE)
    @interface RightsType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface KeyWordType {
    }
}
