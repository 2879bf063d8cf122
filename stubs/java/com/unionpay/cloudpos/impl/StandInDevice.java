/*
 * Part of the stand-in for the CloudPOS terminal (test devices): what all its devices share.
 * Opening and closing always succeed; a listen answers from a device thread, at once when there
 * is something to report, else with ERR_TIMEOUT when its time is up, and not at all when it is
 * cancelled or the device is closed first.
 */
package com.unionpay.cloudpos.impl;

import com.unionpay.cloudpos.Device;
import com.unionpay.cloudpos.OperationListener;
import com.unionpay.cloudpos.OperationResult;

import java.util.concurrent.Callable;

public abstract class StandInDevice implements Device {
    private Thread listening;

    @Override
    public void open() {
    }

    @Override
    public void close() {
        cancelRequest();
    }

    @Override
    public synchronized void cancelRequest() {
        if (listening != null) {
            listening.interrupt();
            listening = null;
        }
    }

    /**
     * read gives the result to report, or null when there is nothing (no card, no PIN typed).
     */
    protected synchronized void listen(final OperationListener listener, final int timeout, final Callable<OperationResult> read) {
        cancelRequest();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OperationResult result;
                try {
                    // Hardware needs a moment before it reports, e.g. for a card to be swiped.
                    Thread.sleep(50);
                    result = read.call();
                    if (result == null) {
                        Thread.sleep(timeout);
                        result = new StandInResult(OperationResult.ERR_TIMEOUT);
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    result = new StandInResult(-1);
                }
                synchronized (StandInDevice.this) {
                    if (listening != Thread.currentThread()) {
                        return;
                    }
                    listening = null;
                }
                listener.handleResult(result);
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        listening = thread;
        thread.start();
    }
}
