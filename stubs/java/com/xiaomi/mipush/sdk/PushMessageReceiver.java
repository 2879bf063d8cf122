/*
 * Stand-in for Xiaomi MiPush's PushMessageReceiver (com.xiaomi.mipush.sdk): the app's subclass,
 * declared for ACTION_RECEIVE_MESSAGE, gets command results (EXTRA_COMMAND, a
 * MiPushCommandMessage) and pass-through messages (EXTRA_MESSAGE, a MiPushMessage).
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Only register results and pass-through messages reach callbacks here; MiPush's receiver also
     * dispatches other command results and notification events.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (command instanceof MiPushCommandMessage
                && MiPushClient.COMMAND_REGISTER.equals(((MiPushCommandMessage) command).getCommand())) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) command);
        }
        if (message instanceof MiPushMessage) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
