/*
 * Builds Retrofit service proxies, with overloads that pass null for the base URL, cookie jar and
 * OkHttp client. After AppHolder is initialized, every call builds a new Retrofit. It uses the
 * given client or the library's shared one, Gson conversion, RxJava call adapters and callbacks on
 * AsyncTask's serial executor. Before initialization, the library's own Retrofit for the URL is
 * used, and the cookie jar and client arguments are ignored.
 */
package com.youzan.meiye.base.network;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.youzan.meiye.base.AppHolder;
import com.youzan.mobile.zannet.ZanNetHttpClient;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {
    /**
     * Replaced by each call made after AppHolder is initialized, so it holds the last Retrofit
     * built.
     */
    private static Retrofit retrofit;

    public static <T> T createService(Class<T> clazz) {
        return createService(clazz, null);
    }

    public static <T> T createService(Class<T> clazz, String apiUrl) {
        return createService(clazz, apiUrl, null);
    }

    public static <T> T createService(Class<T> clazz, @Nullable String apiUrl, @Nullable CookieJar cookieJar) {
        return createService(clazz, apiUrl, cookieJar, null);
    }

    public static <T> T createService(Class<T> clazz, @Nullable String apiUrl, @Nullable CookieJar cookieJar, @Nullable OkHttpClient okHttpClient) {
        T service;
        if (AppHolder.isInitialized()) {
            OkHttpClient client = okHttpClient != null ? okHttpClient : ZanNetHttpClient.getOkHttpClient();
            if (cookieJar != null) {
                // newBuilder derives a client that shares the original's settings but uses this
                // cookie jar, leaving the shared client unchanged.
                client = client.newBuilder().cookieJar(cookieJar).build();
            }
            // A null apiUrl falls back to the default gateway base URL, here and in the branch
            // below.
            retrofit = new Retrofit.Builder()
                    .baseUrl(apiUrl == null ? "https://gateway.example/api/gw/" : apiUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client)
                    .callbackExecutor(AsyncTask.SERIAL_EXECUTOR)
                    .build();
            service = retrofit.create(clazz);
        } else {
            service = ZanNetHttpClient.getInstance()
                    .getRetrofit(apiUrl == null ? "https://gateway.example/api/gw/" : apiUrl)
                    .create(clazz);
        }
        return service;
    }
}
