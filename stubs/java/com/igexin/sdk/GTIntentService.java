/*
 * Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk): the app's subclass receives
 * the client id and the transmitted messages that the stand-in PushService sends it.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";
    static final String EXTRA_CLIENT_ID = "client_id";
    static final String EXTRA_PAYLOAD = "payload";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_CLIENT_ID.equals(intent.getAction())) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
        }
    }

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);
}
