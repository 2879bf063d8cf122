package com.youzan.pay.sdk;

import com.youzan.meiye.common.utils.SwipeCardUtil;

/**
 * Sets up the card-payment SDK when the application starts: the cashier for this device, with the
 * app's POS setting as its setting provider.
 */
public class PaySdk {

    public static boolean init() {
        return TerminalManager.init(SwipeCardUtil.CASHIER_SETTING_OBSERVABLE);
    }
}
