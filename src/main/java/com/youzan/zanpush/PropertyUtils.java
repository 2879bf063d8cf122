/*
 * Reads Android system properties by reflecting on the hidden android.os.SystemProperties class,
 * whose methods are looked up once when the class loads. getProperty returns the given default
 * whenever that lookup failed or the call throws.
 */
package com.youzan.zanpush;

import java.lang.reflect.Method;

public class PropertyUtils {
    private static volatile Method setMethod = null;
    private static volatile Method getMethod = null;

    static {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            setMethod = systemPropertiesClass.getDeclaredMethod("set", String.class, String.class);
            getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getProperty(String key, String defaultValue) {
        try {
            if (getMethod != null) {
                // The reflected get is static, so it is invoked with a null receiver.
                return (String) getMethod.invoke(null, key, defaultValue);
            } else {
                ZanPushLog.warn("PropertyUtils", "SystemProperties get method is null");
            }
        } catch (Exception e) {
            ZanPushLog.error("PropertyUtils", "SystemProperties get exception", e);
        }
        return defaultValue;
    }
}
