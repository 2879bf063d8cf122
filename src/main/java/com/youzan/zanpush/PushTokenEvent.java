package com.youzan.zanpush;

/**
 * The push token of the channel in use, with the channel's prefix (getui_, huawei_, xiaomi_).
 */
public class PushTokenEvent {
    public String token;

    public PushTokenEvent(String token) {
        this.token = token;
    }
}
