/*
 * Callback that reports the outcome of a card check as a single cancelled flag.
 */
package com.britetra.huiyuanbao.pay.Bean;

public interface CardCheckListener {
    public void onCheckResult(boolean isCancelled);
}
