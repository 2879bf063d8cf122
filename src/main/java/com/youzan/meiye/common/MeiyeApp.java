/*
 * Lazy singleton that reports an app name and a swipe-card type code, both chosen by AppHolder's
 * debug flag and, for the card type, by whether SwipeCardUtil reports support.
 */
package com.youzan.meiye.common;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.utils.SwipeCardUtil;

public class MeiyeApp {

    private MeiyeApp() {

    }

    private static class SingletonHolder {
        public static final MeiyeApp instance = new MeiyeApp();
    }

    public static MeiyeApp getInstance() {
        return SingletonHolder.instance;
    }

    public String getAppName() {
        return AppHolder.getInstance().isDebugConfig() ? "meiyehd" : "meiye";
    }

    /**
     * Support is checked before the debug flag, giving "1", else "11" in debug config, else "10".
     */
    public String getSwipeCardType() {
        String type = "";
        if (SwipeCardUtil.isSupport()) {
            type = "1";
        } else if (AppHolder.getInstance().isDebugConfig()) {
            type = "11";
        } else {
            type = "10";
        }
        return type;
    }
}
