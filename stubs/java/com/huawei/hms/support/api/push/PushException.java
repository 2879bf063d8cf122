/*
 * Stand-in for Huawei HMS 2.x's PushException (com.huawei.hms.support.api.push).
 */
package com.huawei.hms.support.api.push;

public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }
}
