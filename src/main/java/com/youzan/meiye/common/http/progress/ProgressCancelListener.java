/*
 * Callback run when the user cancels a cancelable progress dialog.
 */
package com.youzan.meiye.common.http.progress;

public interface ProgressCancelListener {
    void onCancelled();
}
