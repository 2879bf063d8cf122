/*
 * Stand-in for Huawei HMS 2.x's HuaweiApiAvailability (com.huawei.hms.api). The stand-in's HMS
 * is always present, so nothing needs resolving; a resolution that is still asked for fails, as
 * no HMS can be installed or updated here.
 */
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public interface OnUpdateListener {
        void onUpdateFailed(ConnectionResult result);
    }

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public void resolveError(Activity activity, int errorCode, int requestCode, OnUpdateListener listener) {
        listener.onUpdateFailed(new ConnectionResult(errorCode));
    }
}
