package com.youzan.cashier.support.model;

/**
 * An item that, alone in a job, leaves the paper where it is: the printer neither feeds nor cuts.
 */
public class NoFeedItem extends PrintItem {

}
