/*
 * Progress dialog that shows a custom, centered layout with a single text line in place of the
 * stock ProgressDialog content.
 */
package com.youzan.pay.sdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youzan.pay.sdk.R;

public class SwipeProgressDialog extends ProgressDialog {
    private TextView messageView;

    private View dialogView;

    public SwipeProgressDialog(Context context) {
        this(context, 0);
    }

    public SwipeProgressDialog(Context context, int theme) {
        super(context, theme);
        // The layout is inflated in the constructor so setMessage can update the text before the
        // dialog is first shown.
        dialogView = LayoutInflater.from(context).inflate(R.layout.swipe_progress_dialog, null);
        messageView = (TextView) dialogView.findViewById(R.id.loading_text);
    }

    /**
     * Because this takes a String, String arguments resolve to this overload and update the custom
     * text view, not the built-in message.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the window content after the base setup, centers it, and keeps touches outside
        // from dismissing it.
        this.getWindow().setContentView(dialogView);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);
    }
}
