/*
 * Stand-in for Huawei HMS 2.x's PushReceiver (com.huawei.hms.support.api.push): the app's
 * subclass, declared for these actions, gets the token (ACTION_TOKEN, byte[] EXTRA_TOKEN) and
 * pass-through messages (ACTION_PUSH_MESSAGE, byte[] EXTRA_MESSAGE) that HMS broadcasts; messages
 * only while enableReceiveNormalMsg is on.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MESSAGE = "msg_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] token = intent.getByteArrayExtra(EXTRA_TOKEN);
        String tokenText = token == null ? null : new String(token, StandardCharsets.UTF_8);
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, tokenText);
        } else if (ACTION_PUSH_MESSAGE.equals(intent.getAction())
                && HuaweiPush.prefs(context).getBoolean(HuaweiPush.KEY_NORMAL_MSG, true)) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MESSAGE), tokenText);
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }
}
