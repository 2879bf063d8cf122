package com.youzan.hotpatch.http;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Gateway settings and request signing. A signed request carries app_id, method, timestamp,
 * sign_method and sign: the MD5 (upper-case hex) of secret + every key and value in key order +
 * secret.
 */
public class ApiConfig {
    private static String appKey;
    private static String appSecret;

    public static void init(String appKey, String appSecret) {
        ApiConfig.appKey = appKey;
        ApiConfig.appSecret = appSecret;
    }

    /**
     * The hot patch server setting: when the system property "hotpatch.server" holds a base URL
     * such as http://127.0.0.1:8190, calls go there instead of the gateway the code names.
     */
    static void useServerSetting(Uri.Builder builder) {
        String server = System.getProperty("hotpatch.server");
        if (server != null) {
            Uri uri = Uri.parse(server);
            builder.scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority());
        }
    }

    /**
     * The query of a signed call: the params and the signing params.
     */
    public static String buildQuery(String method, HashMap<String, String> params) {
        HashMap<String, String> signed = signParams(method, params);
        return toQueryString(signed != null ? signed : params);
    }

    /**
     * The params with the signing params added, or null before init.
     */
    public static HashMap<String, String> signParams(String method, HashMap<String, String> params) {
        if (appKey == null || appSecret == null) {
            return null;
        }
        HashMap<String, String> signed = new HashMap<>(params);
        signed.put("app_id", appKey);
        signed.put("method", method);
        signed.put("timestamp", String.valueOf(System.currentTimeMillis()));
        signed.put("sign_method", "md5");
        signed.put("sign", sign(signed, appSecret));
        return signed;
    }

    /**
     * Signs every entry but "sign" itself; null values are left out.
     */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder(secret);
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() != null && !"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        text.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toQueryString(HashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query.toString();
    }
}
