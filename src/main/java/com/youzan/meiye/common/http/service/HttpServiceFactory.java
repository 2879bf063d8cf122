/*
 * Builds service instances through ServiceFactory; create2 and createWithUrl pass nulls down to
 * createWithUrlAndCookies.
 */
package com.youzan.meiye.common.http.service;

import android.support.annotation.Nullable;

import com.youzan.meiye.common.http.cookie.TokenCookieJar;
import com.youzan.mobile.zannet.ServiceFactory;

import okhttp3.CookieJar;

public class HttpServiceFactory {

    public static <T> T create2(Class<T> cls) {
        return createWithUrl(cls, null);
    }

    public static <T> T createWithUrl(Class<T> cls, String url) {
        return createWithUrlAndCookies(cls, url, null);
    }

    /**
     * A null url falls back to the fixed gateway base URL and a null jar to a new TokenCookieJar;
     * each call builds a new builder.
     */
    public static <T> T createWithUrlAndCookies(Class<T> cls, @Nullable String url, @Nullable CookieJar cookies) {
        return ServiceFactory.newBuilder()
                .cookieJar(cookies == null ? new TokenCookieJar() : cookies)
                .baseUrl(url == null ? "https://shop.example/api/gw/" : url)
                .create(cls);
    }


}
