/*
 * Keeps the OkHttp client every service shares: an optional base client from setClient, with the
 * interceptors from addInterceptor appended and the API host interceptor added when its property
 * is set. getClient builds it lazily and caches it; setClient and addInterceptor drop the cache so
 * the next getClient rebuilds. init only stores the application context in NetConfig.
 */
package com.youzan.mobile.zannet;

import android.content.Context;

import com.youzan.mobile.zannet.interceptor.ApiHostInterceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The app's shared OkHttp client: the one set with setClient, plus the interceptors added here.
 */
public class NetClient {
    private static OkHttpClient baseClient;
    private static final List<Interceptor> interceptors = new ArrayList<>();
    private static OkHttpClient client;

    public static void init(Context context) {
        NetConfig.getInstance().setContext(context.getApplicationContext());
    }

    public static synchronized void setClient(OkHttpClient okHttpClient) {
        baseClient = okHttpClient;
        client = null;
    }

    public static synchronized void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        client = null;
    }

    /**
     * Services already created keep the client they got; only later calls see changes. The host
     * property is also read only here, at build time.
     */
    static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder =
                    baseClient != null ? baseClient.newBuilder() : new OkHttpClient.Builder();
            // Appended after any interceptors the base client already had, in the order they were
            // added.
            builder.interceptors().addAll(interceptors);
            client = ApiHostInterceptor.apply(builder).build();
        }
        return client;
    }
}
