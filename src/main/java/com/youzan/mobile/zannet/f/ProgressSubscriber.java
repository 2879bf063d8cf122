/*
 * NetSubscriber that shows a loading dialog from onStart until completion, error or
 * unsubscription, and can also show errors through ErrorDialogs. Show and dismiss are posted to a
 * ProgressHandler, so they run in order on its thread. dismissProgress clears the handler, so only
 * the first dismissal takes effect.
 */
package com.youzan.mobile.zannet.f;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.youzan.mobile.zannet.d.ErrorDialogs;
import com.youzan.mobile.zannet.exception.NetException;

import rx.Subscription;

public abstract class ProgressSubscriber<T> extends NetSubscriber<T> {
    private Context context;
    private ProgressHandler progressHandler;
    private boolean showErrorDialog;

    /**
     * Defaults: the error dialog is shown and auth and must-update handling is kept.
     */
    public ProgressSubscriber(Context context) {
        this(context, true);
    }

    public ProgressSubscriber(Context context, boolean showErrorDialog) {
        this(context, showErrorDialog, false);
    }

    public ProgressSubscriber(Context context, boolean showErrorDialog, boolean skipErrorHandling) {
        super();

        this.context = context;
        this.showErrorDialog = showErrorDialog;
        this.skipErrorHandling = skipErrorHandling;

        progressHandler = new ProgressHandler(context);

        // dismiss the progress dialog when unsubscribed
        add(new Subscription() {
            // Reports false every time; only its unsubscribe hook matters, dismissing the dialog
            // when the subscriber is unsubscribed.
            @Override
            public boolean isUnsubscribed() {
                return false;
            }

            @Override
            public void unsubscribe() {
                if (progressHandler != null) {
                    dismissProgress();
                }
            }
        });
    }

    private void showProgress() {
        progressHandler.obtainMessage(ProgressHandler.SHOW_LOADING).sendToTarget();
    }

    public void dismissProgress() {
        if (progressHandler != null) {
            progressHandler.obtainMessage(ProgressHandler.DISMISS_LOADING).sendToTarget();
            progressHandler = null;
        }
    }

    @Override
    @CallSuper
    public void onNetError(NetException error) {
        if (showErrorDialog) {
            ErrorDialogs.showError(error, context);
        }

        // Runs after the error is shown, so a failed request also removes the loading dialog.
        dismissProgress();
    }

    @Override
    @CallSuper
    public void onCompleted() {
        super.onCompleted();
        dismissProgress();
    }


    @Override
    @CallSuper
    public void onStart() {
        super.onStart();
        showProgress();
    }
}
