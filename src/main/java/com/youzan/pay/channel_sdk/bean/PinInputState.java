/*
 * Three outcomes a PIN entry step can report: SUCCESS, TIMEOUT, CANCEL.
 */
package com.youzan.pay.channel_sdk.bean;

public enum PinInputState {
    SUCCESS,
    TIMEOUT,
    CANCEL
}
