package com.tinkerpatch.sdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.tinker.loader.app.ApplicationLike;
import com.youzan.hotpatch.HotpatchManager;

/**
 * Stand-in for the TinkerPatch SDK: hands each call on to the app's own hot patch manager
 * (com.youzan.hotpatch.HotpatchManager), which fetches and installs patches with Tinker. The
 * manager needs the ApplicationLike of a Tinker host; when the app was not started by one (init
 * gets null), there is nothing to patch and every call does nothing. The patch server's app id,
 * secret and key come from the manifest meta-data TINKERPATCH_APP_ID, TINKERPATCH_APP_SECRET and
 * TINKERPATCH_APP_KEY.
 */
public class TinkerPatch {
    private static TinkerPatch instance;
    private final boolean handedOn;

    private TinkerPatch(boolean handedOn) {
        this.handedOn = handedOn;
    }

    public static synchronized TinkerPatch init(ApplicationLike applicationLike) {
        if (applicationLike == null) {
            instance = new TinkerPatch(false);
        } else {
            Bundle meta = metaData(applicationLike);
            HotpatchManager.init(meta.getString("TINKERPATCH_APP_ID"), meta.getString("TINKERPATCH_APP_SECRET"),
                    meta.getString("TINKERPATCH_APP_KEY"), applicationLike);
            instance = new TinkerPatch(true);
        }
        return instance;
    }

    public static synchronized TinkerPatch with() {
        return instance != null ? instance : new TinkerPatch(false);
    }

    public TinkerPatch reflectPatchLibrary() {
        if (handedOn) {
            HotpatchManager.getInstance().load();
        }
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean rollbackOnScreenOff) {
        if (handedOn) {
            HotpatchManager.getInstance().setAutoFetch(rollbackOnScreenOff);
        }
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean restartOnScreenOff) {
        if (handedOn) {
            HotpatchManager.getInstance().setDebugMode(restartOnScreenOff);
        }
        return this;
    }

    public TinkerPatch setAppChannel(String channel) {
        if (handedOn) {
            HotpatchManager.getInstance().setAppKey(channel);
        }
        return this;
    }

    /** The hot patch manager fetches when asked; there is no interval of its own to set. */
    public TinkerPatch setFetchPatchIntervalByHours(int hours) {
        return this;
    }

    public TinkerPatch fetchPatchUpdate(boolean immediately) {
        if (handedOn) {
            HotpatchManager.getInstance().fetch();
        }
        return this;
    }

    private static Bundle metaData(ApplicationLike applicationLike) {
        try {
            ApplicationInfo info = applicationLike.getApplication().getPackageManager().getApplicationInfo(
                    applicationLike.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
