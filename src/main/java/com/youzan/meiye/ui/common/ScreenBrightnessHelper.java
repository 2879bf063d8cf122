/*
 * Reads and writes the screenBrightness override in one Window's layout attributes, so only that
 * window is affected while it is shown.
 */
package com.youzan.meiye.ui.common;

import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕亮度，范围是 0.0-1.0
 */
public class ScreenBrightnessHelper {

    public static void resetBrightness(Window window) {
        // 1 is full brightness; the window keeps overriding the system level afterwards.
        setBrightness(window, 1);
    }

    public static void setBrightness(Window window, float screenBrightness) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = screenBrightness;
        // Changing the field alone does nothing until setAttributes pushes the params back to the
        // window.
        window.setAttributes(layoutParams);
    }

    public static float getBrightness(Window window) {
        return window.getAttributes().screenBrightness;
    }
}
