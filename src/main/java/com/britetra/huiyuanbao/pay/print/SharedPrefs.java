/*
 * Reads one value from the private "share_data" preferences file, picking the typed getter from
 * the type of the default passed in.
 */
package com.britetra.huiyuanbao.pay.print;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {


    public static Object getSharedValue(Context context, String name, Object value) {
        SharedPreferences sharedPreference = context.getSharedPreferences("share_data",
                Context.MODE_PRIVATE);
        // A null default, or one of any other type such as a Double, returns null without reading
        // the key.
        if (value instanceof String)
            return sharedPreference.getString(name, (String) value);
        else if (value instanceof Integer)
            return sharedPreference.getInt(name, (Integer) value);
        else if (value instanceof Boolean)
            return sharedPreference.getBoolean(name, (Boolean) value);
        else if (value instanceof Float)
            return sharedPreference.getFloat(name, (Float) value);
        else if (value instanceof Long)
            return sharedPreference.getLong(name, (Long) value);
        return null;
    }
}
