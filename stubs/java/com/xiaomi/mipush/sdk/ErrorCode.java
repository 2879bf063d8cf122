/*
 * Stand-in for Xiaomi MiPush's ErrorCode (com.xiaomi.mipush.sdk): result codes of commands.
 */
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0;
    /** The stand-in's code for a registration without app id or app key. */
    public static final long ERROR_INVALID_APP = 1;
}
