/*
 * Keeps raw string maps in the "/response" subdirectory, one file per value of the map's
 * "ORDER_ID" entry; only saving is offered.
 */
package com.youzan.pay.sdk.cache;

import java.util.HashMap;

/**
 * 存放原始的银联返回数据
 */
public class ResponseCache extends BaseCache<HashMap<String, String>> {

    public static boolean save(HashMap<String, String> tuple) {
        // Without an "ORDER_ID" entry the file name is null, the write throws inside put, and put
        // returns false.
        return instance.put(tuple.get("ORDER_ID"), tuple);
    }

    private static ResponseCache instance = new ResponseCache();

    private ResponseCache() {
        super("/response");
    }

    @Override
    public Class getValueClass() {
        return HashMap.class;
    }
}
