/*
 * Supplies the session token as an m_token cookie on each request, rebuilding the list from the
 * account store every time; cookies sent back by servers are discarded.
 */
package com.youzan.meiye.common.http.cookie;

import android.text.TextUtils;

import com.youzan.meiye.accountapi.AccountApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.internal.Util;

public class TokenCookieJar implements CookieJar {

    private List<Cookie> cookies;

    public List<Cookie> buildCookies(HttpUrl httpUrl) {
        cookies = new ArrayList<Cookie>();
        Cookie tokenCookie = null;
        String token = AccountApi.getInstance().getStore().getToken();
        // No stored token means an empty list, so the request carries no cookie.
        if (!TextUtils.isEmpty(token)) {
            try {
                // Numeric hosts get a cookie without the fixed domain suffix and other hosts one
                // scoped to it; the token is URL-encoded as UTF-8.
                if (Util.verifyAsIpAddress(httpUrl.host())) {
                    tokenCookie = Cookie.parse(httpUrl, "m_token=" + URLEncoder.encode(token, "UTF-8") + ";" + "secure=true;" + "domain=");
                } else {
                    tokenCookie = Cookie.parse(httpUrl, "m_token=" + URLEncoder.encode(token, "UTF-8") + ";" + "secure=true;" + "domain=.shop.example");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Cookie.parse returns null when the cookie does not fit the URL, such as an unmatched
            // domain.
            if (tokenCookie != null) {
                cookies.add(tokenCookie);
            }
        }
        return cookies;
    }


    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl httpUrl) {
        return buildCookies(httpUrl);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {

    }
}
