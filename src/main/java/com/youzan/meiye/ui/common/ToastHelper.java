/*
 * Shows short toasts from string resources or plain strings through one shared Toast, built with
 * the context AppHolder returns. Because the Toast is reused, a new message replaces the text of
 * the one on screen instead of queueing behind it. The static field is not synchronised, so calls
 * belong on the main thread.
 */
package com.youzan.meiye.ui.common;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.youzan.meiye.base.AppHolder;

@MainThread
public class ToastHelper {

    /**
     * Created on the first call and kept for the life of the process, together with the context it
     * was made from.
     */
    private static Toast toast;

    public static void showToast(@StringRes int strRes) {
        displayToast(AppHolder.getInstance().getContext(), strRes);
    }

    private static void displayToast(Context context, int strResId) {
        if (toast == null) {
            toast = Toast.makeText(context, strResId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(strResId);
            // Duration is reset on each reuse so both entry points keep LENGTH_SHORT.
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    private static void displayMessage(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showMessage(@Nullable String msg) {
        displayMessage(AppHolder.getInstance().getContext(), msg);
    }
}
