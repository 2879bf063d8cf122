package com.youzan.pay.channel_sdk.bean;

/**
 * How the card was read.
 */
public enum GetCardType {
    swipe,
    contactIC,
    contactlessIC
}
