package com.youzan.cashier.support.core;

/**
 * 钱箱device
 */
public interface IMoneyBox extends IDevice {

}
