/*
 * Concrete swipe-payment screen. onCreate reads the intent, shows the amount in yuan and the order
 * id, and wires the back button to the cancel listener. onResume then starts the payment process,
 * whose status updates drive a progress dialog and whose print failures open a reprint dialog.
 */
package com.youzan.pay.sdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youzan.pay.sdk.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SwipeActivity extends BasePayActivity {
    private TextView amountView;
    private TextView orderView;
    private View backButton;
    private SwipeProgressDialog progressDialog;

    @Override
    public Dialog createDialog(String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("重打印", positive);
        builder.setNegativeButton("不打印", negative);
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void showStatus(int what, String message) {
        // Only opening and paying show the progress dialog, and swiping hides it; card-read,
        // success and failure leave it as it is.
        switch (what) {
            case statusOpening: // 开启刷卡设备
                progressDialog.setMessage("正在开启刷卡设备...");
                progressDialog.show();
                break;
            case statusPaying: // 开始交易
                progressDialog.setMessage("交易支付中...");
                progressDialog.show();
                break;
            case statusSwiping: // 关闭对话框
                progressDialog.hide();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_pay_activity);
        // When extras are missing, readIntent has already finished the activity, so the views and
        // dialog are left unset.
        if (!readIntent(getIntent())) {
            return;
        }
        amountView = (TextView) findViewById(R.id.swipe_amount);
        String amountInfo = "0.00";
        // The amount is in cents and is floored to two decimals: 1234 shows "12.34" and 5 shows
        // "0.05", while 0 keeps "0.00".
        if (payRequest.amount != 0) {
            amountInfo = new BigDecimal(payRequest.amount).divide(new BigDecimal("100"), 2, RoundingMode.FLOOR).toString();
        }

        amountView.setText("¥ " + amountInfo);
        orderView = (TextView) findViewById(R.id.swipe_order);
        orderView.setText(payRequest.orderId);
        backButton = findViewById(R.id.swipe_back_btn);
        backButton.setOnClickListener(getCancelListener());
        progressDialog = new SwipeProgressDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // progressDialog is null when onCreate returned early.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startProcess ignores repeat calls, so coming back to the screen does not restart the
        // device.
        startProcess();
    }
}
