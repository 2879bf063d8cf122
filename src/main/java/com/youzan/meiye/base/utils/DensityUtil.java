/*
 * Converts dp to pixels with the display density, adding 0.5 before the int cast to round to
 * nearest. For example, 10dp at density 1.5 gives 15.5, which becomes 15.
 */
package com.youzan.meiye.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, double dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.density * dpValue + 0.5);
    }

}
