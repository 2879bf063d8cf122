/*
 * Declares a member-less annotation type, retained in source only, nested in an interface.
 */
package com.youzan.meiye.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DeviceType {

    @Retention(RetentionPolicy.SOURCE)
    @interface DEVICE_TYPE {
    }

}
