/*
 * Ends the other processes that run under this app's uid, then the calling process.
 */
package com.youzan.hotpatch.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessKiller {

    /**
     * Ends every process of this app (patch service and others), this one last.
     */
    public static void killAll(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list skips the loop, and the current process is
        // still killed below.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The pid check leaves the caller out of the loop, so it lives long enough to kill
                // the rest.
                if (info.uid == Process.myUid() && info.pid != Process.myPid()) {
                    Process.killProcess(info.pid);
                }
            }
        }
        // This comes last because no code after killing the own process runs.
        Process.killProcess(Process.myPid());
    }
}
