/*
 * Keeps the app key, app secret and server URL in one shared object; getInstance builds it on the
 * first call and returns that same object afterwards, so values set through it are seen by every
 * caller.
 */
package com.britetra.huiyuanbao.pay.Bean;

public class AppConfig2 {
    private String appKey;
    private String appSecret;
    private String serverUrl;
    private static AppConfig2 instance = null;

    public static AppConfig2 getInstance() {
        if (instance == null) {
            instance = new AppConfig2();
        }
        return instance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
