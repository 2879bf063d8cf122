/*
 * Settings made once through Builder: a debug flag, false by default, and an app type, PHONE by
 * default. Of the app types, only CALL is queried, through isCallType.
 */
package com.youzan.meiye.base;

public final class AppConfig {
    /**
     * Package-private so AppHolder can read it directly.
     */
    boolean debug;

    private AppType appType;

    private AppConfig(Builder builder) {
        this.debug = builder.debug;
        this.appType = builder.appType;
    }

    public boolean isCallType() {
        return appType == AppType.CALL;
    }

    public static class Builder {
        private boolean debug = false;
        private AppType appType = AppType.PHONE;

        public Builder() {

        }

        public Builder(AppType appType) {
            this.appType = appType;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AppConfig build() {
            return new AppConfig(this);
        }
    }

    public enum AppType {PHONE, HD, CALL}

}
