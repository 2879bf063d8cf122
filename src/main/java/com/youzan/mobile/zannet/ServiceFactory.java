/*
 * Creates Retrofit services on the shared client, optionally with a cookie jar of their own.
 */
package com.youzan.mobile.zannet;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * Services on the shared client with a cookie jar of their own.
 */
public class ServiceFactory {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private CookieJar cookieJar;
        private String baseUrl;

        public Builder cookieJar(CookieJar cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * The shared client is read at each call; with a cookie jar, newBuilder derives a client
         * that keeps the shared one's settings and interceptors but stores cookies in this jar,
         * leaving the shared client as it was. baseUrl must be set, since Retrofit needs one.
         */
        public <T> T create(Class<T> service) {
            OkHttpClient client = NetClient.getClient();
            if (cookieJar != null) {
                client = client.newBuilder().cookieJar(cookieJar).build();
            }
            return ZanNetHttpClient.build(baseUrl, client).create(service);
        }
    }
}
