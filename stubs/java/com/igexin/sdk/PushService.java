/*
 * Stand-in for the Getui push SDK's PushService (com.igexin.sdk), the service that the app
 * subclasses and declares. Started without an action it registers the device: it makes the
 * client id (a random id, kept in the stand-in's preferences) and hands it to the app's
 * GTIntentService. Started with ACTION_TRANSMIT and a byte[] EXTRA_PAYLOAD (what the push server
 * sends down its connection) it hands the payload on as a transmitted message while push is on.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class PushService extends Service {
    public static final String ACTION_TRANSMIT = "com.igexin.sdk.action.TRANSMIT";
    public static final String EXTRA_PAYLOAD = "payload";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = PushManager.prefs(this);
        if (intent != null && ACTION_TRANSMIT.equals(intent.getAction())) {
            if (prefs.getBoolean(PushManager.KEY_PUSH_ON, true)) {
                deliver(new Intent(GTIntentService.ACTION_MESSAGE)
                        .putExtra(GTIntentService.EXTRA_PAYLOAD, intent.getByteArrayExtra(EXTRA_PAYLOAD)));
            }
        } else {
            String clientId = prefs.getString(PushManager.KEY_CLIENT_ID, null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(PushManager.KEY_CLIENT_ID, clientId).apply();
            }
            deliver(new Intent(GTIntentService.ACTION_CLIENT_ID)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
        return START_STICKY;
    }

    private void deliver(Intent intent) {
        String intentService = PushManager.prefs(this).getString(PushManager.KEY_INTENT_SERVICE, null);
        if (intentService != null) {
            startService(intent.setClassName(this, intentService));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
