/*
 * Turns push payloads into app actions. newMessage logs the raw data and passes it to
 * handlePushData, which parses the JSON into a PushEntity. dispatchPush then branches on its
 * numeric uri to handle a repeated login, open the order screen with order and customer data, or
 * start a log upload. Other codes are ignored, and parse errors are logged instead of thrown.
 */
package com.youzan.meiye.main.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.base.utils.IntentDumper;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.common.model.order.OrderFromPushEntity;
import com.youzan.meiye.common.model.push.PushEntity;
import com.youzan.meiye.main.PushLoginRouter;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.router.Navigator;
import com.youzan.zanpush.BusinessMessageProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageProcessor extends BusinessMessageProcessor {

    private void dispatchPush(Context context, PushEntity push) {

        // Codes 100 and 301 act only while AccountApi holds a token; 10001 runs without that
        // check.
        if (push.uri == 100) {
            //重复登录
            if (AccountApi.getInstance().hasToken()) {
                // If the app is running, the user is routed to the single-login screen with the
                // push title; otherwise stored preferences are wiped.
                if (IntentDumper.isAppRunning(context)) {
                    PushLoginRouter.startSingleLoginFromPush(context, push.title);
                } else {
                    //清除所有
                    PreferenceStore.getInstance().clearAll();
                }
            }
        } else if (push.uri == 301) {
            //订单结算页面
            if (AccountApi.getInstance().hasToken()) {
                try {
                    // params must be a JSON object with orderInfo and customerInfo keys. A missing
                    // key or malformed params throws JSONException, which is only printed, while a
                    // Gson parse error reaches the catch in handlePushData.
                    JSONObject jsonObject = new JSONObject(push.params);
                    OrderFromPushEntity.OrderInfoEntity orderInfo = new com.google.gson.Gson().fromJson(jsonObject.getString("orderInfo"), OrderFromPushEntity.OrderInfoEntity.class);
                    OrderFromPushEntity.CustomerInfoEntity customerInfo = new com.google.gson.Gson().fromJson(jsonObject.getString("customerInfo"), OrderFromPushEntity.CustomerInfoEntity.class);
                    OrderFromPushEntity pushEntity = new OrderFromPushEntity();
                    pushEntity.customerInfo = customerInfo;
                    pushEntity.orderInfo = orderInfo;
                    new Navigator.Builder(context)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("order_from_push", pushEntity)
                            .build()
                            .navigate("//order/order_from_push");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (push.uri == 10001) {//上传日志到七牛
            LogUploader.getInstance().uploadLogs(push);
        }
    }

    private void handlePushData(Context context, String pushData) {
        if (context == null || TextUtils.isEmpty(pushData)) {
            return;
        }
        try {
            PushEntity push = new PushEntity();
            JSONObject jsonObject = new JSONObject(pushData);
            push.setContent(jsonObject.optString("content"));
            push.title = jsonObject.optString("title");
            // optString and optInt do not throw on a missing key; uri falls back to 0, which
            // matches no branch in dispatchPush.
            push.uri = jsonObject.optInt("uri");

            Object params = jsonObject.opt("params");
            // Nested params are turned back into JSON text so the order branch can parse them
            // again; scalar params keep their string form.
            if (params instanceof JSONObject || params instanceof JSONArray) {
                push.params = params.toString();
            } else {
                push.params = jsonObject.optString("params");
            }
            dispatchPush(context, push);
        } catch (Exception e) {
            ZanLog.error("PushToken", e.getMessage());
        }
    }

    @Override
    public void newMessage(final Context context, String messageData, String passway) {
        ZanLog.info("PushReceiver", "passway: %s  messageData: %s", passway, messageData);
        handlePushData(context, messageData);
    }
}
