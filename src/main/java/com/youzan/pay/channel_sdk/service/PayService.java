/*
 * A process-wide singleton that keeps every saved PayResult in memory, in one list per merchant
 * id; savePayResult is its only writer and is synchronized on the instance.
 */
package com.youzan.pay.channel_sdk.service;

import com.youzan.pay.channel_sdk.bean.PayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the approved sales of this process, by merchant.
 */
public class PayService {
    private static final PayService instance = new PayService();
    private final Map<String, List<PayResult>> results = new HashMap<>();

    public static PayService getInstance() {
        return instance;
    }

    public synchronized void savePayResult(PayResult result, String merchantId) {
        // The first save for a merchant creates its list; a null merchantId is a valid HashMap
        // key, so such results share one list.
        List<PayResult> list = results.get(merchantId);
        if (list == null) {
            list = new ArrayList<>();
            results.put(merchantId, list);
        }
        list.add(result);
    }
}
