/*
 * Turns intents and bundles into one-line strings for logging, and checks whether any of this
 * app's tasks still holds an activity. dump(Intent) hands its extras to dump(Bundle), so a null
 * intent gives "null" and missing extras give "{}".
 */
package com.youzan.meiye.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * Intent and bundle contents as text for the logs.
 */
public class IntentDumper {

    public static String dump(Intent intent) {
        if (intent == null) {
            return "null";
        }
        return "action=" + intent.getAction() + ", data=" + intent.getDataString()
                + ", extras=" + dump(intent.getExtras());
    }

    public static String dump(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder builder = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A length of 1 means only the opening brace has been written, so the separator goes
            // before every entry except the first; keys a=1 and b=2 give {a=1, b=2}.
            if (builder.length() > 1) {
                builder.append(", ");
            }
            // append(Object) uses String.valueOf, so a null value prints as "null" and a nested
            // value prints with its own toString.
            builder.append(key).append('=').append(bundle.get(key));
        }
        return builder.append('}').toString();
    }

    /**
     * Whether a task of this app holds an activity.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = manager == null ? null : manager.getAppTasks();
        // No service or no task list counts as not running.
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.AppTask task : tasks) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            // A task whose info is missing or whose activity count is zero is skipped.
            if (info != null && info.numActivities > 0) {
                return true;
            }
        }
        return false;
    }
}
