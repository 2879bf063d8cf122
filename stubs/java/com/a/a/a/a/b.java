package com.a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the HTTPDNS resolver SDK's entry point (the vendor SDK is not served by any
 * registry; the app calls it under these obfuscated names): one resolver per account id.
 */
public class b {
    private static final java.util.Map<String, c> services = new java.util.HashMap<>();

    public static synchronized c a(Context context, String accountId) {
        c service = services.get(accountId);
        if (service == null) {
            service = new c();
            services.put(accountId, service);
        }
        return service;
    }
}
