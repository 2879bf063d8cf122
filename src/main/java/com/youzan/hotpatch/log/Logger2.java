/*
 * Wraps android.util.Log behind a static enabled flag. Every call builds its tag from the current
 * time, the thread name and the caller's tag. info formats the message with String.format and
 * returns Log.i's result, or 0 when disabled. error logs a throwable's stack trace through Log.e.
 */
package com.youzan.hotpatch.log;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class Logger2 {
    private static boolean enabled = true;
    private static long startTime = 0L;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created on first
     * get through initialValue.
     */
    private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createDateFormat() {
            return new SimpleDateFormat("HH:mm:ss.SSS");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }
    };

    private static String formatMessage(String message, Object... args) {
        // With no args the message is returned unparsed, so a literal '%' in it is harmless.
        if (args != null && args.length != 0) {
            try {
                message = String.format(message, args);
            } catch (Throwable e) {
                // 格式化失败时原样拼接参数并附上异常堆栈
                StringBuilder loader = new StringBuilder(message);
                for (Object arg : args) {
                    loader.append(", ").append(arg);
                }

                loader.append("\n").append(Log.getStackTraceString(e));
                message = loader.toString();
            }
        }

        return message;
    }

    private static String buildTag(String tag) {
        // The tag looks like ":Porval:12:00:00.000:(main):Tag:". java.sql.Date extends
        // java.util.Date, so format accepts it.
        return String.format(":Porval:%s:(%s):%s:", timeFormat.get().format(new Date(System.currentTimeMillis())), Thread.currentThread().getName(), tag);
    }

    public static int info(String tag, String message, Object... args) {
        return !isEnabled() ? 0 : Log.i(buildTag(tag), formatMessage(message, args));
    }

    public static int error(String tag, Throwable throwable) {
        return !isEnabled() ? 0 : Log.e(buildTag(tag), Log.getStackTraceString(throwable));
    }


    public static boolean isEnabled() {
        return enabled;
    }
}
