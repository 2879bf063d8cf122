package com.landicorp.pbocengine.util;

import com.landicorp.android.eptapi.utils.BytesUtil;

public class HexUtil {
    public static String toHex(byte[] data) {
        return BytesUtil.toHex(data);
    }
}
