/*
 * Shows and hides a loading dialog in response to SHOW_LOADING and DISMISS_LOADING messages.
 * handleMessage dispatches to showLoading, which lazily creates a ProgressDialog via
 * createProgressDialog and fills it with createLoadingView's spinner-and-text row. DISMISS_LOADING
 * goes to dismissLoading, which closes the dialog and drops it so the next show builds a fresh
 * one. Only an Activity context gets a dialog; with any other context both messages do nothing.
 */
package com.youzan.mobile.zannet.f;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youzan.mobile.zannet.R;

import java.lang.ref.WeakReference;

/**
 * Built with the no-argument Handler constructor, so messages run on the looper of the thread that
 * constructs it.
 */
class ProgressHandler extends Handler {
    static final int SHOW_LOADING = 1;
    static final int DISMISS_LOADING = 2;
    private Context context;
    /**
     * Null until the first show on an Activity context, and null again after each dismissal.
     */
    private ProgressDialog progressDialog;

    ProgressHandler(Context context) {
        super();
        this.context = context;
    }

    /**
     * Builds a horizontal row holding a spinner drawn with progress_holo and white message text,
     * on the bg_progress background with 10-pixel padding.
     */
    private View createLoadingView(Context context, String message) {
        final LinearLayout tllayout_container = new LinearLayout(context);
        tllayout_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tllayout_container.setBackgroundResource(R.drawable.bg_progress);
        tllayout_container.setPadding(10, 10, 10, 10);
        tllayout_container.setOrientation(LinearLayout.HORIZONTAL);
        tllayout_container.setGravity(Gravity.CENTER_VERTICAL);

        final ProgressBar pb_progress = new ProgressBar(context);
        pb_progress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        pb_progress.setIndeterminate(false);
        pb_progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_holo));

        final TextView tv_message = new TextView(context);
        tv_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv_message.setPadding(10, 0, 0, 0);
        tv_message.setText(message);
        tv_message.setTextColor(Color.WHITE);

        tllayout_container.addView(pb_progress);
        tllayout_container.addView(tv_message);
        return tllayout_container;
    }

    private void showLoading() {
        if (progressDialog == null) {
            createProgressDialog();
        }

        // the dialog is only created for an Activity context
        if (progressDialog != null && context != null && !progressDialog.isShowing() && !((Activity) context).isFinishing()) {
            progressDialog.show();
            // The custom view is set after show(), replacing the dialog's default content.
            progressDialog.setContentView(createLoadingView(context, "加载中…"));
        }
    }

    private void createProgressDialog() {
        Context context = this.context;
        if (context instanceof Activity) {
            final Activity activity = new WeakReference<>((Activity) context).get();
            progressDialog = new ProgressDialog(activity, R.style.DialogControl);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
        }
    }

    private void dismissLoading() {
        // A dialog on a finishing Activity is left as is and stays referenced.
        if (progressDialog != null && progressDialog.isShowing() && (context instanceof Activity) && !((Activity) context).isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_LOADING:
                showLoading();
                break;
            case DISMISS_LOADING:
                dismissLoading();
                break;
            default:
                break;
        }
    }
}
