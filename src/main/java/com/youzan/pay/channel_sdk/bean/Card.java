/*
 * Two card kinds a sale can be read from: SwipeCard and ICCard.
 */
package com.youzan.pay.channel_sdk.bean;

public enum Card {
    SwipeCard,
    ICCard
}
