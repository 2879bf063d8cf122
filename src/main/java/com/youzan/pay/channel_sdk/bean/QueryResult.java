package com.youzan.pay.channel_sdk.bean;

/**
 * Outcome of a payment query (QueryResultCallback); nothing in the tree fills it yet.
 */
public class QueryResult {
}
