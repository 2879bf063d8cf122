/*
 * Connects Getui to the library: the client id is handed to the shared GetuiPushConnection, and
 * each transmitted payload is decoded and passed to PushSDKManager.onMessage as "getui".
 */
package com.youzan.zanpush.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.youzan.zanpush.PushSDKManager;
import com.youzan.zanpush.ZanPushLog;
import com.youzan.zanpush.connection.GetuiPushConnection;

import java.nio.charset.StandardCharsets;

/**
 * Receives Getui's client id and transmitted messages.
 */
public class GetuiPushMsgIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        ZanPushLog.info("GetuiPushMsgIntentService", "client id: " + clientId);
        // The client id is stored first; resolvePending is then called on what setClientId
        // returns.
        GetuiPushConnection.getInstance().setClientId(clientId).resolvePending(context);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        // A message without payload is dropped; the bytes are read as UTF-8.
        if (payload != null) {
            PushSDKManager.onMessage(context, new String(payload, StandardCharsets.UTF_8), "getui");
        }
    }
}
