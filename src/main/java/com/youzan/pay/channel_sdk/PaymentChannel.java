/*
 * Single-method channel contract: init receives the MapCallback the channel uses.
 */
package com.youzan.pay.channel_sdk;

import com.youzan.pay.channel_sdk.listener.MapCallback;

public interface PaymentChannel {
    void init(MapCallback mapCallback);
}
