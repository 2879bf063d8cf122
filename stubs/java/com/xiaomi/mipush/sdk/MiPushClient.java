/*
 * Stand-in for Xiaomi MiPush's MiPushClient (com.xiaomi.mipush.sdk), which no registry serves.
 * registerPush answers on the main thread with a register result broadcast to the app's
 * PushMessageReceiver: without app id or key it fails; else it holds the device's reg id, made
 * once (random) and kept in the stand-in's preferences until unregisterPush.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Collections;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Nothing is sent to a push server: the reg id is 48 random bytes made here and kept in local
     * preferences, where MiPush gets it from Xiaomi's push service.
     */
    public static void registerPush(Context context, final String appId, final String appKey) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MiPushCommandMessage result;
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    Logger.log("register failed: app id or app key is empty");
                    result = new MiPushCommandMessage(COMMAND_REGISTER, ErrorCode.ERROR_INVALID_APP,
                            "app id or app key is empty", Collections.<String>emptyList());
                } else {
                    String regId = prefs(app).getString(KEY_REG_ID, null);
                    if (regId == null) {
                        byte[] bytes = new byte[48];
                        new SecureRandom().nextBytes(bytes);
                        regId = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
                        prefs(app).edit().putString(KEY_REG_ID, regId).apply();
                    }
                    Logger.log("registered app " + appId);
                    result = new MiPushCommandMessage(COMMAND_REGISTER, ErrorCode.SUCCESS, null,
                            Collections.singletonList(regId));
                }
                app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                        .setPackage(app.getPackageName())
                        .putExtra(PushMessageReceiver.EXTRA_COMMAND, result));
            }
        });
    }

    /**
     * Only the stored id is dropped; MiPush also asks its push service to unregister.
     */
    public static void unregisterPush(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).apply();
    }

    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }
}
