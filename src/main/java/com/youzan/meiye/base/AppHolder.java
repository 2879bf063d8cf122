/*
 * A process-wide singleton that holds the application context, the AppConfig and lazily loaded
 * package details. init must run exactly once before getInstance, which throws otherwise; a second
 * init also throws. isInitialized lets callers check without an exception. The version and
 * meta-data getters query PackageManager on first use, cache the result and return fallback values
 * when loading fails. A runtime debug flag, set through setDebug, is kept apart from the config's
 * debug setting.
 */
package com.youzan.meiye.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

public class AppHolder {

    private static AppHolder instance;
    private final Context context;
    private final AppConfig config;
    /**
     * Set by init and never reset.
     */
    private static boolean initialized = false;
    // 应用是否启用 debug 模式
    private boolean debug = false;

    private AppHolder(Context context, AppConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Keeps context.getApplicationContext() rather than the given context, so a passed activity is
     * not held for the life of the process.
     */
    public synchronized static AppHolder init(@NonNull Context context,@NonNull AppConfig config) {
        if (instance != null) {
            throw new IllegalStateException("app holder was initialized");
        }
        synchronized (AppHolder.class) {
            if (instance != null) {
                throw new IllegalStateException("app holder was initialized");
            }
            instance = new AppHolder(context.getApplicationContext(),config);
            initialized = true;
        }
        return instance;
    }

    public static boolean isInitialized() {
       return initialized;
    }

    public synchronized static AppHolder getInstance(){
        if (instance == null) {
            throw new IllegalStateException("app holder wasn't initialized");
        }

        return instance;
    }

    private PackageInfo packageInfo;
    private ApplicationInfo applicationInfo;

    /**
     * On failure it prints the stack trace and leaves packageInfo null, so the getters return
     * their fallbacks and the next call tries again.
     */
    private void loadPackageInfo() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            packageInfo = pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GET_META_DATA asks PackageManager to include the manifest meta-data bundle that getMetaData
     * reads.
     */
    private void loadApplicationInfo() {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            applicationInfo = ai;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getString(@StringRes int resId) {
        return context.getString(resId);
    }

    /**
     * Returns the named manifest meta-data string, or null when the application info cannot be
     * loaded.
     */
    public String getMetaData(String name) {
        if (applicationInfo == null) {
            loadApplicationInfo();
        }

        if (applicationInfo != null) {
            return applicationInfo.metaData.getString(name);
        }
        return null;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns "" when the package info cannot be loaded or the version name is null or empty.
     */
    public String getVersionName() {
        if (packageInfo == null) {
            loadPackageInfo();
        }
        if (packageInfo != null) {
            String versionName = packageInfo.versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
        }
        return "";
    }

    /**
     * Returns 0 when the package info cannot be loaded.
     */
    public int getVersionCode() {
        if (packageInfo == null) {
            loadPackageInfo();
        }
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }
        return 0;
    }

    /**
     * Reads the build-time config flag, unlike isDebug, which returns the value given to setDebug;
     * false when there is no config.
     */
    public boolean isDebugConfig() {
        return config != null && config.debug;
    }

    /**
     * True only for AppType.CALL; false when there is no config.
     */
    public boolean isCallApp() {
        return config != null && config.isCallType();
    }
}
