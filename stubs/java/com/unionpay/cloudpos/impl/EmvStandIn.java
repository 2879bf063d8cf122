/*
 * Part of the stand-in for the CloudPOS terminal (test devices): the EMV kernel's configuration,
 * blocks of name/value pairs kept in memory.
 */
package com.unionpay.cloudpos.impl;

import com.unionpay.cloudpos.emv.EMVDevice;

import java.util.HashMap;
import java.util.Map;

public class EmvStandIn extends StandInDevice implements EMVDevice {
    private final Map<Integer, HashMap<String, String>> blocks = new HashMap<>();

    @Override
    public synchronized HashMap<String, String> getEMVData(int block) {
        HashMap<String, String> data = blocks.get(block);
        return data == null ? new HashMap<String, String>() : new HashMap<>(data);
    }

    @Override
    public synchronized void setEMVData(int block, HashMap<String, String> data) {
        blocks.put(block, new HashMap<>(data));
    }
}
