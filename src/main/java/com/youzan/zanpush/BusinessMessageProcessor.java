package com.youzan.zanpush;

import android.content.Context;

/**
 * Receives the messages of every push channel; the app hands its own to PushSDKManager.initPush.
 */
public abstract class BusinessMessageProcessor {

    /**
     * @param messageData the message's payload as the push server sent it
     * @param passway     the channel it came through: "getui", "huawei" or "xiaomi"
     */
    public abstract void newMessage(Context context, String messageData, String passway);
}
