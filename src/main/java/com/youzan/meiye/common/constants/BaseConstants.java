/*
 * Groups three marker annotations kept only in source, so the compiler drops them and they never
 * reach class files.
 */
package com.youzan.meiye.common.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BaseConstants {
    @Retention(RetentionPolicy.SOURCE)
    @interface BooleanValue {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface DescType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface Gender {
    }
}
