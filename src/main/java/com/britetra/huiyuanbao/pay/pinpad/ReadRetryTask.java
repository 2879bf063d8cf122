/*
 * Timer task that cancels its own Timer and restarts card detection through the task;
 * CardReadCallback schedules it two seconds after data arrives in steps 7 or 9.
 */
package com.britetra.huiyuanbao.pay.pinpad;

import java.util.Timer;
import java.util.TimerTask;

class ReadRetryTask extends TimerTask {
    final CardReadCallback callback;
    final Timer timer;

    ReadRetryTask(CardReadCallback callback, Timer timer) {
        this.callback = callback;
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.cancel();
        callback.task.startDetection();
    }
}
