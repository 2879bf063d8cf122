/*
 * Turns a stored int into a boolean. 1 means true, and the default 0 or any other value means
 * false.
 */
package com.youzan.meiye.orderapi.subscribe.model.result;

import android.support.annotation.Keep;

@Keep
public class PanelCheckTimeResult {
    //时间是否可预约：1表示可预约
    private int reservable;

    public boolean isAvailableTime() {
        return reservable == 1;
    }
}
