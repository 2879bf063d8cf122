/*
 * Connects HMS push to the library: the token is handed to the shared HuaweiPushConnection, and
 * each pass-through payload is decoded and forwarded to PushSDKManager.onMessage under the channel
 * name "huawei".
 */
package com.youzan.zanpush.receiver;

import android.content.Context;

import com.huawei.hms.support.api.push.PushReceiver;
import com.youzan.zanpush.PushSDKManager;
import com.youzan.zanpush.ZanPushLog;
import com.youzan.zanpush.connection.HuaweiPushConnection;

import java.nio.charset.StandardCharsets;

/**
 * Receives the HMS push token and pass-through messages.
 */
public class HuaweiPushMessageReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        ZanPushLog.info("HuaweiPushMessageReceiver", "token: " + token);
        // The token is set first, and resolvePending is then called on what setToken returns, with
        // this receiver's context.
        HuaweiPushConnection.getInstance().setToken(token).resolvePending(context);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        // A null payload is dropped; otherwise the bytes are read as UTF-8 text.
        if (msg != null) {
            PushSDKManager.onMessage(context, new String(msg, StandardCharsets.UTF_8), "huawei");
        }
    }
}
