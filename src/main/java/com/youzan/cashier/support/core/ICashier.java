package com.youzan.cashier.support.core;

/**
 * A built-in payment terminal.
 */
public interface ICashier extends IDevice {

}
