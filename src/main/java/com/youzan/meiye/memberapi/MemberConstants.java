/*
 * Builds the two action strings with String.format, each joining "com.youzan.meiye" and a suffix
 * with a dot. Because they come from a method call, they are not compile-time constants.
 */
package com.youzan.meiye.memberapi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MemberConstants {

    String SECRET_UNLOCK_ACTION = String.format("%s.%s", "com.youzan.meiye", "MEMBER_SECRET_UNLOCK");
    String LIST_UPDATE_ACTION = String.format("%s.%s", "com.youzan.meiye", "MEMBER_LIST_UPDATE");


    //键入类型
    @Retention(RetentionPolicy.SOURCE)
    @interface KeyWordType {
    }

    //权益类型
    @Retention(RetentionPolicy.SOURCE)
    @interface RightsType {
    }

}
