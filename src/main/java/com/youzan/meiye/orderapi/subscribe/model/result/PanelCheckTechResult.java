/*
 * Exposes a stored int flag as a boolean. Only the value 1 counts as true, so 0 or any other
 * number means false.
 */
package com.youzan.meiye.orderapi.subscribe.model.result;

import android.support.annotation.Keep;

@Keep
public class PanelCheckTechResult {
    //是否有可预约技师:1表示有
    private int hasAvailableTech;

    public boolean hasAvailableTech() {
        return hasAvailableTech == 1;
    }

}
