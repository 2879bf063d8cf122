/*
 * Callback interface that delivers a result as a map from String keys to objects.
 */
package com.youzan.pay.channel_sdk.listener;

import java.util.Map;

public interface MapCallback {
    void onResult(Map<String, Object> mapResult);
}
