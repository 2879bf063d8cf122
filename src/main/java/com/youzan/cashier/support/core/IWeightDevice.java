package com.youzan.cashier.support.core;

/**
 * 电子秤device
 */
public interface IWeightDevice extends IDevice {

}
