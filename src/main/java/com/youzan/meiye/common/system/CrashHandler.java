/*
 * Process-wide uncaught exception handler, active once init() installs it. On a crash it shows a
 * toast and logs the app version, the OS release and every static Build field along with the stack
 * trace and cause chain. It then passes the crash to the handler saved by init(), or, with none
 * saved, kills the process after a two-second pause. The context stored by init() serves both the
 * toast and the package lookup, so init must run first.
 */
package com.youzan.meiye.common.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.youzan.meiye.common.R;
import com.youzan.mobile.zanlog.ZanLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;


    private  Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类


    /**
     * Eagerly created, and the private constructor keeps it the only instance.
     */
    private static  CrashHandler INSTANCE = new CrashHandler(); // CrashHandler实例

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * TreeMap keeps entries sorted by key, so the logged report lists them in key order.
     */
    private Map<String, String> deviceInfo = new TreeMap<>();


    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // A toast needs a thread with a Looper, so a new thread prepares one and loops so the
        // toast can show while the crashing thread carries on.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, R.string.uncaught_exception, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        collectDeviceInfo(context);
        collectStackTrace(ex);

        return true;
    }

    /**
     * 记录设备信息和异常堆栈
     *
      */
    private String collectStackTrace(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Each cause in the chain is also printed as a separate trace, down to the innermost.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        ZanLog.error("CrashHandler", sb.toString(), new Object[0]);
        // Always returns null; the report is only logged.
        return null;
    }

    /**
     * 收集设备参数信息
     */
    private void collectDeviceInfo(Context ctx) {
        try {
            deviceInfo.put("systemVersion", Build.VERSION.RELEASE);
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // A missing versionName is stored as the literal text "null".
                String versionName = packageInfo.versionName == null ? "null"
                        : packageInfo.versionName;
                String versionCode = packageInfo.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ZanLog.error("CrashHandler", "an error occur when collect package info "
                            + "error is " + e.getMessage(), new Object[0]);
        }
        // Reads Build's declared fields with a null receiver since they are static; a field whose
        // read fails or whose value is null is logged as an error and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                ZanLog.error("CrashHandler", field.getName() + " : " + field.get(null), new Object[0]);
            } catch (Exception e) {
                ZanLog.error("CrashHandler", "an error occur when collect crash info "
                                + "error is " + e.getMessage(), new Object[0]);
            }
        }
    }


    public void init(Context ctx) {
        context = ctx;
        // The previous default handler is saved before being replaced, so crashes still reach it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
        // The saved handler finishes the crash; with none, the sleep gives the toast about two
        // seconds before the process is killed.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
