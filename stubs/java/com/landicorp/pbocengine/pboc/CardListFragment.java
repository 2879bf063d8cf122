/*
 * Stand-in: the one-time set-up call of the Landi EMV kernel (vendor code no registry serves).
 * The stand-in kernel keeps no parameter tables, so this only records that set-up ran.
 */
package com.landicorp.pbocengine.pboc;

public class CardListFragment {
    private static boolean initialized;

    public static synchronized void init() {
        initialized = true;
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }
}
