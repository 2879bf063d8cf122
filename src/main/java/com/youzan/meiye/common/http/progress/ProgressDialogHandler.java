/*
 * Shows and hides a loading dialog with a localized loading label by posting message 1 or 2 to
 * itself, so showProgress and dismissProgress may be called from any thread while the dialog work
 * runs on this handler's looper. The cancelable flag set at construction decides whether the user
 * can cancel the dialog with back; when it can, the ProgressCancelListener hears about it. Touches
 * outside never cancel it.
 */
package com.youzan.meiye.common.http.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

public class ProgressDialogHandler extends Handler {

    private ProgressDialog dialog;
    private Context context;
    private boolean cancelable;
    private ProgressCancelListener listener;

    /**
     * The superclass Handler constructor binds to the calling thread's Looper, so build this on a
     * thread with one, normally the main thread.
     */
    public ProgressDialogHandler(Context context, ProgressCancelListener listener, boolean cancelable) {
        this.context = context;
        this.listener = listener;
        this.cancelable = cancelable;
    }

    /**
     * Same row as the countdown variant: spinner plus white label on the bg_progress background.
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
        // Showing twice without a dismiss is a no-op because dialog stays set; a non-Activity
        // Context or a finishing Activity also leaves nothing shown.
        if (dialog == null && context != null && context instanceof Activity) {
            WeakReference<Activity> activityWeakReference = new WeakReference<>((Activity) context);
            Activity activity = activityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            dialog = new ProgressDialog(activity, CommonResources.style.DialogControl);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(cancelable);
            // The cancel listener is installed only for cancelable dialogs; dismissProgress goes
            // through dismiss, not cancel, so it never calls onCancelled.
            if (cancelable) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null)
                            listener.onCancelled();
                    }
                });
            }

            if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
                dialog.show();
                // The custom row is set after show because the dialog builds its own layout on
                // first show, and this replaces it; the label comes from the loading string
                // resource.
                dialog.setContentView(createLoadingView(activity, context.getString(CommonResources.string.loading)));
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing() && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.dismiss();
            }
            // Cleared even if the dialog could not be dismissed, so the next show starts from a
            // new dialog.
            dialog = null;
        }
    }


    public void showProgress() {
        sendEmptyMessage(1);
    }

    public void dismissProgress() {
        sendEmptyMessage(2);
    }

    // Message 1 shows the dialog, message 2 dismisses it
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                showDialog();
                break;
            case 2:
                dismissDialog();
                break;
            default:
                break;
        }
    }
}
