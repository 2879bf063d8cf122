package com.youzan.mobile.zannet.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The API host setting: when the system property "meiye.api.host" holds a base URL such as
 * http://127.0.0.1:8080, every request goes there instead (same path and query), with the host
 * it was meant for in the X-Original-Host header. Without the property nothing changes.
 */
public class ApiHostInterceptor implements Interceptor {
    public static final String PROPERTY = "meiye.api.host";

    /**
     * Adds the interceptor to the builder when the property is set.
     */
    public static OkHttpClient.Builder apply(OkHttpClient.Builder builder) {
        if (System.getProperty(PROPERTY) != null) {
            builder.addInterceptor(new ApiHostInterceptor());
        }
        return builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl target = HttpUrl.parse(System.getProperty(PROPERTY, ""));
        if (target == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(url)
                .header("X-Original-Host", request.url().host()).build());
    }
}
