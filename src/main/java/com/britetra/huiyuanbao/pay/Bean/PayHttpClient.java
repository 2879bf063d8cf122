/*
 * Sends signed JSON requests to a payment server and reports the result through EventBus.
 * getInstance lazily builds one shared OkHttp client with 10-second timeouts; postJson adds a
 * random randStr to the caller's map, signs and formats it with SignUtils, posts it
 * asynchronously, and retries a transport failure until three attempts have been made. The outcome
 * arrives as a PayEvent carrying the body or null, a success flag, and the map's retCode value.
 */
package com.britetra.huiyuanbao.pay.Bean;

import android.content.Context;
import android.util.Log;

import com.britetra.huiyuanbao.pay.print.SignUtils;
import com.youzan.mobile.zannet.interceptor.ApiHostInterceptor;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PayHttpClient {

    public static final MediaType XML_TYPE = MediaType.parse("text/xml;charset=utf-8");
    public static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=utf-8");
    private OkHttpClient httpClient;
    private static PayHttpClient instance;

    private PayHttpClient() {
    }

    private PayHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
        // Each newBuilder().build() derives a new client from the previous one with one more
        // setting, so after these three lines the connect, read and write timeouts are all 10
        // seconds while whatever getInstance configured on the builder is kept.
        this.httpClient = this.httpClient.newBuilder().connectTimeout(10, TimeUnit.SECONDS).build();
        this.httpClient = this.httpClient.newBuilder().readTimeout(10, TimeUnit.SECONDS).build();
        this.httpClient = this.httpClient.newBuilder().writeTimeout(10, TimeUnit.SECONDS).build();
    }

    /**
     * Builds the client on the first call and reuses it afterwards.
     */
    public static PayHttpClient getInstance(Context context) {
        if (instance == null) {
            // The builder passes through ApiHostInterceptor.apply before the client is built.
            OkHttpClient httpClient = ApiHostInterceptor.apply(new OkHttpClient.Builder()).build();
            instance = new PayHttpClient(httpClient);
        }
        return instance;
    }

    /**
     * Draws each character uniformly from 26 lowercase letters and 10 digits using SecureRandom; a
     * length of 0 gives an empty string.
     */
    public static String randomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuffer sf = new StringBuffer();
        String basestr = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(basestr.length());
            sf.append(basestr.charAt(number));
        }
        return sf.toString();
    }

    public void postJson(final String url, final Map<String, Object> params) {
        postJson(url, params, 0);
    }

    private void postJson(final String url, final Map<String, Object> params, final int attempt) {
        SecureRandom random = new SecureRandom();
        // nextInt(20) gives 0..19 and % 11 folds that to 0..10, so the length is 10 to 20; e.g. 15
        // gives 4 and a 14-character randStr.
        int length = 10 + random.nextInt(20) % 11;
        String randStr = randomString(length);
        // This writes into the caller's map, so every attempt, including each retry, replaces
        // randStr and is signed afresh.
        params.put("randStr", randStr);
        String sign = SignUtils.signAndFormat(params, "YOUR_SIGN_KEY", "Json");
        Log.e("test-传给后台的数据", sign);
        RequestBody requestBody = RequestBody.create(JSON_TYPE, sign);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = this.httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test-http未收到响应", e.getMessage());
                // attempt starts at 0, so failures at 0 and 1 retry and a failure at 2 ends with a
                // failed PayEvent: three attempts in total.
                if (attempt + 1 < 3) {
                    postJson(url, params, attempt + 1);
                } else {
                    EventBus.getDefault().post(new PayEvent(null, false, (String) params.get("retCode")));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP response, including an error status, counts as received: the whole body
                // is read as a string and posted with success true. This callback runs on an
                // OkHttp worker thread, not the caller's.
                EventBus.getDefault().post(new PayEvent(response.body().string(), true, (String) params.get("retCode")));
            }
        });
    }
}
