/*
 * Builds Retrofit instances over NetClient's shared client with Gson converters and RxJava call
 * adapters; getRetrofit and ServiceFactory both go through build.
 */
package com.youzan.mobile.zannet;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the shared client, with Gson bodies and RxJava results.
 */
public class ZanNetHttpClient {
    private static final ZanNetHttpClient INSTANCE = new ZanNetHttpClient();

    public static ZanNetHttpClient getInstance() {
        return INSTANCE;
    }

    public static OkHttpClient getOkHttpClient() {
        return NetClient.getClient();
    }

    /**
     * Each call makes a new Retrofit, so its services use whatever client NetClient held at that
     * moment.
     */
    public Retrofit getRetrofit(String baseUrl) {
        return build(baseUrl, getOkHttpClient());
    }

    /**
     * Package-private so ServiceFactory can pass its own cookie-jar client; a base URL with a path
     * must end in '/' for Retrofit to accept it.
     */
    static Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
