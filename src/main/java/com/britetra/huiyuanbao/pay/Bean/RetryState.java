/*
 * Pairs an enabled flag with a count, both set once in the constructor; only the count can be read
 * back.
 */
package com.britetra.huiyuanbao.pay.Bean;

public class RetryState {
    public RetryState(boolean enabled, int count) {
        this.enabled = enabled;
        this.count = count;
    }

    private boolean enabled;
    private int count;

    public int getCount() {
        return count;
    }
}
