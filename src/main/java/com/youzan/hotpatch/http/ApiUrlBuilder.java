/*
 * Builds HTTPS gateway URLs whose path is gw/entry/namespace/version/apiName, lets ApiConfig
 * adjust the builder, and then appends a query string. buildUrl takes its query from
 * ApiConfig.buildQuery for the dotted name that join makes. buildUrlExcluding asks
 * ApiConfig.signParams for a map and strips the caller's own keys from it. The overloads without a
 * version pass "1.0.0".
 */
package com.youzan.hotpatch.http;

import android.net.Uri;

import com.youzan.hotpatch.log.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApiUrlBuilder extends ApiBase {
    /**
     * 获取调用接口的完整url
     */
    public String buildUrl(String namespace, String apiName, String apiVersion, HashMap<String, String> apiParams) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("carmen.youzan.com")
                .appendPath("gw")
                .appendPath("entry")
                .appendPath(namespace)
                .appendPath(apiVersion)
                .appendPath(apiName);
        // This runs after every path segment is set and before toString, so any change it makes to
        // the builder appears in the returned URL.
        ApiConfig.useServerSetting(builder);
        // The method name passed to buildQuery is join's output, e.g. namespace "ns" and apiName
        // "get" give "ns.get".
        return String.format("%s?%s", builder.toString(), ApiConfig.buildQuery(join(namespace, apiName), apiParams));
    }

    /**
     * 获取调用接口的完整url
     */
    public String buildUrl(String namespace, String apiName, HashMap<String, String> apiParams) {
        return buildUrl(namespace, apiName, "1.0.0",
                apiParams);
    }

    /**
     * 获取调用接口的完整url（不包含apiParams中的参数）
     */
    public String buildUrlExcluding(String namespace, String apiName, String apiVersion, HashMap<String, String> apiParams) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("carmen.youzan.com")
                .appendPath("gw")
                .appendPath("entry")
                .appendPath(namespace)
                .appendPath(apiVersion)
                .appendPath(apiName);
        ApiConfig.useServerSetting(builder);
        String url = builder.toString();
        try {
            // signParams receives apiName alone, without the namespace prefix that buildUrl passes
            // to buildQuery. A null result returns the URL with no query.
            HashMap<String, String> bigMap = ApiConfig.signParams(apiName, apiParams);
            if (bigMap == null) {
                return url;
            }
            // Every key the caller supplied is removed from the returned map, so the query keeps
            // only the entries signParams added. For example, params {a} returned as {a, x, y}
            // give a query of x and y only.
            Set<Map.Entry<String, String>> set = apiParams.entrySet();
            Iterator<Map.Entry<String, String>> i = set.iterator();
            while (i.hasNext()) {
                Map.Entry<String, String> entry = i.next();
                String key = entry.getKey();
                if (apiParams.containsKey(key)) {
                    bigMap.remove(key);
                }
            }
            return String.format("%s?%s", url, ApiConfig.toQueryString(bigMap));
        } catch (Exception e) {
            Logger2.error(getClass().getSimpleName(),e);
        }
        return url;
    }

    /**
     * 获取调用接口的完整url（不包含apiParams中的参数）
     */
    public String buildUrlExcluding(String namespace, String apiName, HashMap<String, String> apiParams) {
        return buildUrlExcluding(namespace, apiName, "1.0.0", apiParams);
    }
}
