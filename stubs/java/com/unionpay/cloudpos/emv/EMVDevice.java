/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos.emv;

import com.unionpay.cloudpos.Device;
import com.unionpay.cloudpos.DeviceException;

import java.util.HashMap;

public interface EMVDevice extends Device {
    HashMap<String, String> getEMVData(int block) throws DeviceException;

    void setEMVData(int block, HashMap<String, String> data) throws DeviceException;
}
