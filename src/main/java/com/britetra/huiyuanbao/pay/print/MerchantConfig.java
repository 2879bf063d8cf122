package com.britetra.huiyuanbao.pay.print;

import java.util.HashMap;

/**
 * Merchant and terminal numbers of this terminal ("merId", "termId"), taken from the settings
 * britetra.merId and britetra.termId; a missing one stays out of the map.
 */
public class MerchantConfig {
    public static HashMap getConfig() {
        HashMap<String, String> config = new HashMap<String, String>();
        put(config, "merId", System.getProperty("britetra.merId"));
        put(config, "termId", System.getProperty("britetra.termId"));
        return config;
    }

    public static HashMap loadConfig() {
        return getConfig();
    }

    private static void put(HashMap<String, String> config, String key, String value) {
        if (value != null) {
            config.put(key, value);
        }
    }
}
