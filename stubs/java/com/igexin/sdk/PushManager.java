/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves.
 * initialize starts the app's PushService subclass, which registers the device and hands the
 * client id to the GTIntentService given to registerPushIntentService. The client id is made
 * once per install (random) and kept in this stand-in's preferences.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {
    static final String PREFS = "igexin_stand_in";
    static final String KEY_CLIENT_ID = "client_id";
    static final String KEY_INTENT_SERVICE = "intent_service";
    static final String KEY_PUSH_ON = "push_on";

    private static final PushManager instance = new PushManager();
    private Class<?> userServiceClass = null;

    public static PushManager getInstance() {
        return instance;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        this.userServiceClass = userServiceClass;
        context.startService(new Intent(context, userServiceClass));
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        prefs(context).edit().putString(KEY_INTENT_SERVICE, intentServiceClass.getName()).apply();
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean(KEY_PUSH_ON, true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean(KEY_PUSH_ON, false).apply();
    }

    public void stopService(Context context) {
        if (userServiceClass != null) {
            context.stopService(new Intent(context, userServiceClass));
        }
    }

    /**
     * The client id once the push service has registered the device, else null.
     */
    public String getClientid(Context context) {
        return prefs(context).getString(KEY_CLIENT_ID, null);
    }
}
