package net.sourceforge.zbar;

/**
 * Stand-in for the ZBar Android SDK's scanner settings (the native library is not served by any
 * registry). Only the settings the app sets are here.
 */
public class Config {
    /** Scan density across the image: every n-th column. */
    public static final int X_DENSITY = 1;
    /** Scan density down the image: every n-th row. */
    public static final int Y_DENSITY = 2;
}
