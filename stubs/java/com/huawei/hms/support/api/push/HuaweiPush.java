/*
 * Stand-in for Huawei HMS 2.x push (com.huawei.hms.support.api.push.HuaweiPush), which no
 * registry serves. getToken makes the device's token once (random, kept in the stand-in's
 * preferences). The first time, the result holds an empty token and the token follows as a
 * PushReceiver.ACTION_TOKEN broadcast to the app's receiver; once known, the result holds it.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.push.TokenResp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");

    static final String KEY_NORMAL_MSG = "normal_msg";
    private static final String PREFS = "hms_push_stand_in";
    private static final String KEY_TOKEN = "token";
    private static final int RET_NOT_CONNECTED = 1;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                protected TokenResult run() {
                    if (!client.isConnected() || !client.hasApi(PUSH_API)) {
                        return new TokenResult(new TokenResp(RET_NOT_CONNECTED, null));
                    }
                    Context context = client.getContext();
                    String token = prefs(context).getString(KEY_TOKEN, null);
                    if (token != null) {
                        return new TokenResult(new TokenResp(0, token));
                    }
                    // Unlike HMS, which obtains the token from Huawei's push service, this stub
                    // makes it locally from a random UUID and the nano clock and keeps it in the
                    // app's own preferences.
                    token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
                    prefs(context).edit().putString(KEY_TOKEN, token).apply();
                    context.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN)
                            .setPackage(context.getPackageName())
                            .putExtra(PushReceiver.EXTRA_TOKEN, token.getBytes(StandardCharsets.UTF_8)));
                    return new TokenResult(new TokenResp(0, ""));
                }
            };
        }

        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
            prefs(client.getContext()).edit().putBoolean(KEY_NORMAL_MSG, enable).apply();
        }

        public static void deleteToken(HuaweiApiClient client, String token) throws PushException {
            if (!client.isConnected()) {
                throw new PushException("client is not connected");
            }
            SharedPreferences prefs = prefs(client.getContext());
            if (token != null && token.equals(prefs.getString(KEY_TOKEN, null))) {
                prefs.edit().remove(KEY_TOKEN).apply();
            }
        }
    }
}
