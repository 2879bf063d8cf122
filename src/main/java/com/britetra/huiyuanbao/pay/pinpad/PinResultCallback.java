/*
 * Restarts chip-path PIN entry through the task's pinInput with the stored PAN when the view
 * answers false; an answer of true leaves entry stopped.
 */
package com.britetra.huiyuanbao.pay.pinpad;

import com.britetra.huiyuanbao.pay.Bean.CardCheckListener;

class PinResultCallback implements CardCheckListener {
    final PinEntryHandler handler;

    PinResultCallback(PinEntryHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCheckResult(boolean goOnline) {
        if (!goOnline) {
            handler.callback.task.pinInput.startPinInput(new byte[]{6}, handler.callback.pan);
        }
    }
}
