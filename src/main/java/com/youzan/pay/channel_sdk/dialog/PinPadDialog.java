package com.youzan.pay.channel_sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Tells the holder to type the PIN on the PIN pad (or what the sale is doing), with the tip text.
 */
public class PinPadDialog extends Dialog {
    private final TextView tipView;

    public PinPadDialog(Context context, int theme) {
        super(context, theme);
        tipView = new TextView(context);
        tipView.setPadding(32, 32, 32, 32);
        setContentView(tipView);
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }
}
