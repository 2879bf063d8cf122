/*
 * Classifies numeric response codes for the network policy it extends, using plain equality checks
 * against fixed sets of codes. The group-C set also serves as the set of auth errors.
 */
package com.youzan.meiye.base.network.config;

import com.youzan.mobile.zannet.e.ErrorCodePolicy;

/**
 * need to add error code to check
 */
public class ErrorCodeChecker extends ErrorCodePolicy {

    @Override
    public boolean isAuthError(int code) {
        return isCodeGroupC(code);
    }

    @Override
    public boolean isMustUpdateError(int code) {
        // Only this one exact code counts as a must-update error.
        return 230101200 == code;
    }

    public static boolean isCodeGroupA(int code) {
        return 230101010 == code || 230101011 == code;
    }

    public static boolean isCodeGroupB(int code) {
        return 230101012 == code || 230101013 == code;
    }

    public static boolean isCodeGroupC(int code) {
        return 230101000 == code || 230101001 == code || 230101002 == code ||
                230101003 == code || 230101100 == code || 230101101 == code ||
                230101004 == code;
    }
}
