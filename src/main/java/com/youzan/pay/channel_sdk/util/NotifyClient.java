/*
 * Serializes a parameter map to JSON with Gson and POSTs it asynchronously through one shared
 * OkHttpClient built with ApiHostInterceptor applied. The outcome reaches only Logger2 and is
 * never returned to the caller. getInstance creates the single instance lazily under the class
 * lock.
 */
package com.youzan.pay.channel_sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.youzan.mobile.zannet.interceptor.ApiHostInterceptor;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a sale's result map as JSON to the notify URL, in the background; the answer is only
 * logged.
 */
public class NotifyClient {
    private static NotifyClient instance;
    private final OkHttpClient client;

    private NotifyClient() {
        client = ApiHostInterceptor.apply(new OkHttpClient.Builder()).build();
    }

    public static synchronized NotifyClient getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyClient();
        }
        return instance;
    }

    /**
     * The raw Map is passed on as Map<String, Object>; this cast is not checked at runtime, so
     * Gson serializes whatever entries the map holds.
     */
    public void postNotify(String url, Map params) {
        post(url, (Map<String, Object>) params);
    }

    public void post(final String url, Map<String, Object> params) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(params));
        // enqueue returns at once, and the callbacks run later on OkHttp's dispatcher threads
        // rather than the caller's.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure covers connection errors and timeouts; an HTTP error status arrives in
                // onResponse instead.
                Logger2.error("notify", url, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger2.info("notify", url + " " + response.code());
                // The body is never read, and closing the response releases its connection.
                response.close();
            }
        });
    }
}
