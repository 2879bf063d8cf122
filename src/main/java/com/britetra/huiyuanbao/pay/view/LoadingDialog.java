/*
 * Progress dialog whose window content is replaced in onCreate by the dialog_progress layout,
 * centered and not cancelled by outside touches. The layout is inflated in the constructor, so
 * setMessage can be called before show.
 */
package com.britetra.huiyuanbao.pay.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetra.huiyuanbao.pay.R;

/**
 * 加载等待显示的dialog，扩展ProgressDialog类，可以自定义屏幕正中显示的文字内容
 */

public class LoadingDialog extends ProgressDialog {
    private LinearLayout contentView;
    private TextView messageText;

    public LoadingDialog(Context context) {
        this(context, 0);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        contentView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_progress, null);
        messageText = (TextView) contentView.findViewById(R.id.loading_text);
    }

    /**
     * Takes a String, so it overloads ProgressDialog.setMessage(CharSequence) rather than
     * overriding it; calls made with a CharSequence go to the inherited version instead.
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setContentView(contentView);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);
    }

}
