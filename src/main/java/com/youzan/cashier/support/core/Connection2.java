/*
 * Contract for a device link: asynchronous connect plus a usability check.
 */
package com.youzan.cashier.support.core;

import rx.Observable;

public interface Connection2 {

    /**
     * 连接设备.
     */
    Observable<?> connect();

    /**
     * 判断设备的功能是否可用
     */
    boolean isConnected();

}
