package com.youzan.pay.channel_sdk.util;

import android.app.Activity;
import android.content.Intent;

import com.youzan.pay.channel_sdk.bean.PayResult;

/**
 * Ends the card screen with its result: an approved sale keeps the result the screen has set; any
 * other hands the PayResult back under "result" as cancelled.
 */
public class PayResultNavigator {
    public static void showResult(final Activity activity, final PayResult result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!"00".equals(result.getRetCode())) {
                    activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("result", result));
                }
                activity.finish();
            }
        });
    }
}
