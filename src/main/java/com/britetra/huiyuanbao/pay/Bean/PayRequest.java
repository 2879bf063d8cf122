package com.britetra.huiyuanbao.pay.Bean;

import java.util.LinkedHashMap;

/**
 * Signed request body: the signed parameters by name, turned into JSON by Gson.
 */
public class PayRequest extends LinkedHashMap<String, String> {
    public void setField(String key, String value) {
        put(key, value);
    }
}
