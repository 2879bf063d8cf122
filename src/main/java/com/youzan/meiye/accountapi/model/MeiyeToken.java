/*
 * Holds a token string with its expiry and the time it was last saved, as plain public fields with
 * no Parcel support and no checks.
 */
package com.youzan.meiye.accountapi.model;

import android.support.annotation.Keep;

/**
 * Token信息
 */
@Keep
public class MeiyeToken {

    public String token;
    public long expirationTime;
    /**
     * 最后保存时间
     */
    public long lastSaveTime;

    public MeiyeToken() {
    }

    public MeiyeToken(String token, long expirationTime, long lastSaveTime) {
        this.token = token;
        this.expirationTime = expirationTime;
        this.lastSaveTime = lastSaveTime;
    }
}
