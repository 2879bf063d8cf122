package com.youzan.cashier.support.core;

import java.io.Serializable;

import rx.Observable;

/**
 * A device the registry knows. Serializable, as the registry keeps its devices in a cache file.
 */
public interface IDevice extends Serializable {

    /**
     * The device's state as a print result code: 0 usable, 1 not connected, 2 out of paper,
     * 4 busy.
     */
    Observable<Integer> checkStatus();

    /**
     * Tells this device apart from others of its type (a Bluetooth address, or a fixed name for a
     * built-in one).
     */
    String getAddress();

    String getName();
}
