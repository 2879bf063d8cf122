/*
 * Ends a trade screen in one of two ways. sendResult broadcasts the OnecommPayRet to the app's own
 * package under a fixed action, then finishes the activity. showMessage opens an error dialog
 * whose exit button dismisses it and then finishes the activity.
 */
package com.britetra.huiyuanbao.pay.print;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.britetra.huiyuanbao.pay.callback.OnecommPayRet;
import com.britetra.huiyuanbao.pay.view.ErrorDialog;

public class TradeResultHelper {
    public static void sendResult(Activity activity, OnecommPayRet ret){
        Intent intent = new Intent();
        intent.setAction("com.charpter.huiyuanbao.pay.lib_a8_activity_trade");
        // Limits delivery to receivers inside this app's package.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("OnecommPayRet", ret);
        activity.sendBroadcast(intent);
        // Finishes right after sending; sendBroadcast returns at once and delivery happens
        // asynchronously.
        activity.finish();
    }

    public static void showMessage(final Activity activity, String msg) {
        // This ErrorDialog is the class in the view package, not the static helper of the same
        // name in this package.
        final ErrorDialog dialog = new ErrorDialog(activity, msg);
        dialog.show();
        dialog.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
    }
}
