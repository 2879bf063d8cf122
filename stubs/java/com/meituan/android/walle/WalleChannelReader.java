package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for Walle's channel reader (the channel written into the signed APK by the build): this
 * build has no channel block, so the channel comes from the setting (system property)
 * "meiye.channel", or is null when it isn't set.
 */
public final class WalleChannelReader {
    public static final String PROPERTY = "meiye.channel";

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return System.getProperty(PROPERTY);
    }
}
