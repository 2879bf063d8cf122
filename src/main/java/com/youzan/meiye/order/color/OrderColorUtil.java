/*
 * Maps an order status code to a resolved color int for order list text. Each method picks a color
 * resource id by status and resolves it against the application context's resources with no theme,
 * so callers get a color value rather than a resource id.
 */
package com.youzan.meiye.order.color;

import android.support.annotation.ColorInt;
import android.support.v4.content.res.ResourcesCompat;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.order.OrderResource;

public class OrderColorUtil {
    @ColorInt
    public static int getStatusTextColor(int orderStatus) {
        int textColor;
        switch (orderStatus) {
            case 40:
                textColor = OrderResource.OrderColor.text_green_color;
                break;
            case 99:
                textColor = OrderResource.OrderColor.text_sub;
                break;
            default:
                textColor = OrderResource.OrderColor.theme_positive;
        }
        return ResourcesCompat.getColor(AppHolder.getInstance().getContext().getResources(), textColor, null);
    }

    @ColorInt
    public static int getOrderTextColor(int orderStatus) {
        int textColor;
        // Only status 99 differs here, and it uses the same text_sub resource that
        // getStatusTextColor gives it, so both texts of such a row share one color.
        if(orderStatus == 99){
            textColor = OrderResource.OrderColor.text_sub;
        }else{
           textColor = OrderResource.OrderColor.text_normal;
        }
        return ResourcesCompat.getColor(AppHolder.getInstance().getContext().getResources(), textColor, null);
    }
}
