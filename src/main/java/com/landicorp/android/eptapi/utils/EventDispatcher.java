package com.landicorp.android.eptapi.utils;

/**
 * Runs listener callbacks on a thread of the caller's choosing instead of the listener's looper.
 */
public interface EventDispatcher {
  void post(Runnable run);
}
