/*
 * Serialises objects to JSON through one shared Gson instance with HTML escaping turned off, so
 * characters such as < and = are written literally.
 */
package com.youzan.meiye.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*************************************************
 * <p/>
 *     Json工具类
 * <p/>
 *************************************************/
public class JsonUtil {

    private static Gson gson = new GsonBuilder().disableHtmlEscaping()
            .create();

    public static String toJson(Object object) {
        if (object == null) {
            // Null input gives an empty JSON object instead of Gson's "null" text.
            return "{}";
        }
        return gson.toJson(object);
    }

    public static String toJson(Map<String, Object> map) {
        return gson.toJson(map);
    }

    public static String toJsonArray(Map<String, Object> map) {

        String result = null;

        // Wraps the map in a one-element list so the output is a JSON array. A null or empty map
        // returns null rather than "[]".
        if (map != null && !map.isEmpty()) {
            List<Object> list = new ArrayList<Object>();
            list.add(map);
            result = gson.toJson(list);
        }

        return result;
    }

}
