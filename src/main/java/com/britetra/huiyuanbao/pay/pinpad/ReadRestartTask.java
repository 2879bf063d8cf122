/*
 * Timer task that cancels its own Timer and restarts card detection through the task;
 * CardReadCallback schedules it two seconds after a failed step-12 read.
 */
package com.britetra.huiyuanbao.pay.pinpad;

import java.util.Timer;
import java.util.TimerTask;

class ReadRestartTask extends TimerTask {
    final CardReadCallback callback;
    final Timer timer;

    ReadRestartTask(CardReadCallback callback, Timer timer) {
        this.callback = callback;
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.cancel();
        callback.task.startDetection();
    }
}
