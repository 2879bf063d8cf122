package com.youzan.hotpatch;

import android.content.Context;
import android.os.Build;

import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.tencent.tinker.lib.tinker.Tinker;

/**
 * Lets System.loadLibrary find the native libraries of a loaded patch: Tinker puts the patch's
 * library folder for this device's ABI in front of the class loader's library path.
 */
public class ReflectLibrary {

    public static void install(Context context) {
        if (Tinker.with(context).isTinkerLoaded()) {
            TinkerLoadLibrary.installNavitveLibraryABI(context, Build.CPU_ABI);
        }
    }
}
