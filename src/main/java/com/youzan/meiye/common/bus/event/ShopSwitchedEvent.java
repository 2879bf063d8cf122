package com.youzan.meiye.common.bus.event;

/**
 * Posted on the EventBus after the user has bound another shop.
 */
public class ShopSwitchedEvent {
}
