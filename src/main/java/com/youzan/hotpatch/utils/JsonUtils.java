/*
 * Converts between JSON text and objects through one shared Gson instance; fromJson passes Gson's
 * JsonSyntaxException on to the caller for malformed input.
 */
package com.youzan.hotpatch.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) throws JsonSyntaxException {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
