/*
 * Creates Retrofit service proxies that share one OkHttpClient, built on first use with retry on
 * connection failure and a 10-second connect timeout. Each call builds a new Gson that also
 * serializes null fields and attaches the RxJava call adapter, so service methods can return
 * Observables. JSON is a media type constant for request bodies.
 */
package com.youzan.cashier.support.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    public static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private static OkHttpClient httpClient;

    public static <T> T createService(Class<T> clazz, String host) {
        initHttpClient();
        Gson gson = new GsonBuilder().serializeNulls().create();
        Retrofit.Builder rbuilder = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        // The base URL is set only for a non-empty host; without one, Retrofit's build() throws
        // IllegalStateException.
        if (!TextUtils.isEmpty(host)) {
            rbuilder.baseUrl(host);
        }
        return rbuilder.build()
                .create(clazz);
    }

    private static void initHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder clientbuilder = new OkHttpClient().newBuilder();
            clientbuilder.retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS);
            httpClient = clientbuilder.build();
        }
    }
}
