/*
 * Callback interface that hands a single QueryResult to onResult.
 */
package com.youzan.pay.channel_sdk.listener;

import com.youzan.pay.channel_sdk.bean.QueryResult;

public interface QueryResultCallback {
    void onResult(QueryResult queryResult);
}
