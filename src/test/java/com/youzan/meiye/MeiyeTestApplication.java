package com.youzan.meiye;

import com.youzan.cashier.support.DeviceManager;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.mobile.zannet.interceptor.ApiHostInterceptor;

import org.robolectric.util.ReflectionHelpers;

/**
 * MeiyePosApplication started as in a new process. Robolectric creates an application for each
 * test in one JVM, so the process-wide holders that the start fills (AppHolder refuses a second
 * init) are emptied first, as a device's new process has them.
 */
public class MeiyeTestApplication extends MeiyePosApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(AppHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(AppHolder.class, "initialized", false);
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        // Without a stand-in backend running, the hosts the start reaches (the crash report
        // server) point at a closed port of this machine while the app starts.
        String apiHost = System.getProperty(ApiHostInterceptor.PROPERTY);
        if (apiHost == null) {
            System.setProperty(ApiHostInterceptor.PROPERTY, "http://127.0.0.1:9");
        }
        try {
            super.onCreate();
        } finally {
            if (apiHost == null) {
                System.clearProperty(ApiHostInterceptor.PROPERTY);
            }
        }
    }
}
