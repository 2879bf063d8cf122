package com.youzan.pay.channel_sdk.bean;

/**
 * Acquiring channel of the terminal. TL sends plain tracks packed with the TPDU header and reports
 * locally; GATEWAY encrypts the tracks in the listeners and posts results to the notify URL.
 */
public enum ChannelType {
    TL,
    GATEWAY
}
