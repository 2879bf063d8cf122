/*
 * Stand-in for Huawei HMS 2.x's ConnectionResult (com.huawei.hms.api): the outcome of connecting
 * a HuaweiApiClient.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
