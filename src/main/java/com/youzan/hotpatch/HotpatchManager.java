/*
 * Static singleton facade over one PatchManager. init builds that controller, installs Tinker
 * through it and creates the instance. After that, each fluent setter forwards one value to the
 * controller and returns this for chaining.
 */
package com.youzan.hotpatch;

import android.support.annotation.NonNull;

import com.tencent.tinker.loader.app.ApplicationLike;

public class HotpatchManager {

    private static HotpatchManager instance;

    /**
     * 初始化内部组件：其他组件都要放到这个后面进行初始化
     */
    public static void init(String appId, String appSecret, String appKey, @NonNull ApplicationLike applicationLike) {
        // Calling init again replaces both the controller and the instance.
        patchController = new PatchManager.Builder()
                .setAppKey(appKey)
                .setAppId(appId)
                .setAppSecret(appSecret)
                .setContext(applicationLike.getApplication())
                .build();
        patchController.installTinker(applicationLike);
        instance = new HotpatchManager();
    }

    private static PatchManager patchController;

    private HotpatchManager() {
    }

    /**
     * Throws RuntimeException until init has run; the instance is never created lazily.
     */
    public static HotpatchManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Must first call the init method");
        }
        return instance;
    }

    public HotpatchManager load() {
        patchController.enableReflectLoader();
        return this;
    }

    /**
     * 设置AppKey
     */
    public HotpatchManager setAppKey(String key) {
        // The key goes to the controller's addIgnoredChannel; HotpatchApplicationLike passes a
        // fixed value here just before fetch.
        patchController.addIgnoredChannel(key);
        return this;
    }

    /**
     * 设置是否为debug模式
     */
    public HotpatchManager setDebugMode(boolean isDebug) {
        patchController.setPatchResultEnabled(isDebug);
        return this;
    }

    public HotpatchManager setAppVersion(String verison) {
        // The version string goes to the controller's setUserId.
        patchController.setUserId(verison);
        return this;
    }

    public HotpatchManager setAutoFetch(boolean isAutoFetch) {
        patchController.setCleanOnScreenOff(isAutoFetch);
        return this;
    }


    public HotpatchManager fetch() {
        patchController.fetchPatchUpdate();
        return this;
    }
}
