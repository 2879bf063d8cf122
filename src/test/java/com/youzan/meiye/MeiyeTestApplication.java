package com.youzan.meiye;

import android.content.Context;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.youzan.cashier.support.DeviceManager;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.mobile.zannet.interceptor.ApiHostInterceptor;

import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * MeiyePosApplication started as in a new process. Robolectric creates an application for each
 * test in one JVM, so the process-wide holders that the start fills (AppHolder refuses a second
 * init, Tinker installs once) are emptied first, as a device's new process has them.
 */
public class MeiyeTestApplication extends MeiyePosApplication {
    public MeiyeTestApplication() {
        // Tinker's loader runs when the base context is attached, so its state goes first.
        ReflectionHelpers.setStaticField(Tinker.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Tinker.class, "sInstalled", false);
        ReflectionHelpers.setStaticField(UpgradePatchRetry.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ShareTinkerInternals.class, "processName", null);
        // A device process has a pid; Robolectric's is 0, which Tinker reads as "not the main process".
        ShadowProcess.setPid(4242);
    }

    /** Starts the app again in a new "process" on the same data. */
    public static MeiyeTestApplication restart(Context base) {
        MeiyeTestApplication app = new MeiyeTestApplication();
        app.attachBaseContext(base);
        app.onCreate();
        return app;
    }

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
        // So does the hot patch check, which runs later, when the main looper does.
        if (System.getProperty("hotpatch.server") == null) {
            System.setProperty("hotpatch.server", "http://127.0.0.1:9");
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
