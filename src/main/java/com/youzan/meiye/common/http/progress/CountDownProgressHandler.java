/*
 * Shows a non-cancelable loading dialog and a countdown that reports a timeout if the dialog is
 * not dismissed in time. Callers on any thread post message 1 through showProgress and message 2
 * through dismissProgress; handleMessage does the matching work on this handler's looper. Showing
 * starts a CountDownTimer whose onFinish calls the TimeoutListener after timeoutMillis, and
 * dismissing cancels and drops that timer, so only a show with no dismiss before the deadline
 * reaches the listener.
 */
package com.youzan.meiye.common.http.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youzan.meiye.common.CommonResources;

import java.lang.ref.WeakReference;

public class CountDownProgressHandler extends Handler {

    private ProgressDialog dialog;
    private Context context;
    private int timeoutMillis;
    private CountDownTimer countDownTimer;
    private TimeoutListener listener;

    /**
     * Handler's no-argument constructor binds to the calling thread's Looper, so create this on a
     * thread with one, normally the main thread.
     */
    public CountDownProgressHandler(Context context, TimeoutListener listener, int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds a horizontal row of a spinner and a white label on the bg_progress background with 10
     * px padding.
     */
    private View createLoadingView(Context context, String message) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setBackgroundResource(CommonResources.drawable.bg_progress);
        layout.setPadding(10, 10, 10, 10);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        ProgressBar progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(textParams);
        progressBar.setIndeterminate(false);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(CommonResources.drawable.progress_holo));

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewParams);
        textView.setPadding(10, 0, 0, 0);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);

        layout.addView(progressBar);
        layout.addView(textView);
        return layout;
    }

    private void showDialog() {
        // A repeated show while dialog is set does nothing, nor does a null or non-Activity
        // Context, so no second timer starts.
        if (dialog == null && context != null && context instanceof Activity) {
            WeakReference<Activity> activityWeakReference = new WeakReference<>((Activity) context);
            Activity activity = activityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            dialog = new ProgressDialog(activity, CommonResources.style.DialogControl);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            if (!dialog.isShowing()) {
                if (countDownTimer == null) {
                    // Only onFinish acts; with timeoutMillis 15000, onTimeout fires about 15
                    // seconds after start unless message 2 cancels the timer first.
                    countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            if (listener != null)
                                listener.onTimeout();
                        }
                    };
                }
                countDownTimer.start();
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                    // Set after show because the dialog creates its own layout when first shown;
                    // this replaces it with the custom row and an empty label.
                    dialog.setContentView(createLoadingView(activity, ""));
                }
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing() && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.dismiss();
            }
            // Cleared even when not showing or the Activity is finishing, so the next show builds
            // a new dialog.
            dialog = null;
        }
    }

    public void showProgress() {
        sendEmptyMessage(1);
    }

    public void dismissProgress() {
        sendEmptyMessage(2);
    }

    // Message 1 shows the dialog, message 2 stops the timer and dismisses it
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                showDialog();
                break;
            case 2:
                // Cancelling keeps a late onFinish from reporting a timeout after dismissal;
                // nulling lets the next show make a fresh timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                dismissDialog();
                break;
            default:
                break;
        }
    }

    public interface TimeoutListener {
        void onTimeout();
    }
}
