package com.youzan.hotpatch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.TinkerLoader;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a Tinker host: Tinker's loader runs when the base context is attached, and the
 * delegate starts the hot patch manager, which checks the patch server (the "hotpatch.server"
 * setting) when the main looper runs.
 */
public class TinkerHost extends TinkerApplication {
    static final String APP_ID = "test-app-id";
    static final String APP_SECRET = "test-app-secret";
    static final String APP_KEY = "test-app-key";

    public TinkerHost() {
        super(ShareConstants.TINKER_ENABLE_ALL, AppLike.class.getName(), TinkerLoader.class.getName(), false);
        // Each host stands for a new process: Tinker starts uninstalled.
        ReflectionHelpers.setStaticField(Tinker.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Tinker.class, "sInstalled", false);
        ReflectionHelpers.setStaticField(UpgradePatchRetry.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ShareTinkerInternals.class, "processName", null);
        // A device process has a pid; Robolectric's is 0, which Tinker reads as "no process name".
        ShadowProcess.setPid(4242);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Tinker's crash handler is for devices; the test JVM keeps its own.
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        super.attachBaseContext(base);
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /** Starts the app again in a new "process" on the same data. */
    static TinkerHost restart(Context base) {
        TinkerHost host = new TinkerHost();
        host.attachBaseContext(base);
        host.onCreate();
        return host;
    }

    public static class AppLike extends HotpatchApplicationLike {
        public AppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                       long elapsedTime, long millisTime, Intent tinkerResultIntent) {
            super(application, tinkerFlags, tinkerLoadVerifyFlag, elapsedTime, millisTime, tinkerResultIntent);
        }

        @Override
        public boolean initHotPatch() {
            HotpatchManager.init(APP_ID, APP_SECRET, APP_KEY, this);
            return true;
        }
    }
}
