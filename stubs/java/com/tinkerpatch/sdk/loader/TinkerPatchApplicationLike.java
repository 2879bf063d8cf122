package com.tinkerpatch.sdk.loader;

import android.app.Application;
import android.content.Intent;

import com.tencent.tinker.loader.app.DefaultApplicationLike;

/**
 * Stand-in for the TinkerPatch SDK's application delegate: a Tinker host (a TinkerApplication
 * that names this class as its delegate) creates it, and getTinkerPatchApplicationLike() hands it
 * out. An app that is not started by a Tinker host has none, and then it is null.
 */
public class TinkerPatchApplicationLike extends DefaultApplicationLike {
    private static TinkerPatchApplicationLike instance;

    public TinkerPatchApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                      long applicationStartElapsedTime, long applicationStartMillisTime,
                                      Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
        instance = this;
    }

    public static TinkerPatchApplicationLike getTinkerPatchApplicationLike() {
        return instance;
    }
}
