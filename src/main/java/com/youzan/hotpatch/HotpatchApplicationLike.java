/*
 * Base Tinker application delegate that lets the host decide in initHotPatch whether hot patching
 * starts, and then starts a patch fetch in onCreate.
 */
package com.youzan.hotpatch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.loader.app.DefaultApplicationLike;

public abstract class HotpatchApplicationLike extends DefaultApplicationLike {
    public HotpatchApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                             long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * 初始化热更新模块，返回true执行初始化操作
     */
    public abstract boolean initHotPatch();

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        // HotpatchManager.getInstance() throws unless HotpatchManager.init has run, so
        // initHotPatch must call init before it returns true.
        if (initHotPatch()) {
            HotpatchManager.getInstance().setAppKey("google").fetch();
        }
    }

    /**
     * Forwards to the wrapped Application, since this delegate is not itself an Application.
     */
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        getApplication().registerActivityLifecycleCallbacks(callback);
    }
}
