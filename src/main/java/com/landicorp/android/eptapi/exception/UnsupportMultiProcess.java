package com.landicorp.android.eptapi.exception;

/**
 * Thrown by MasterClient.connect when the master service refuses the login.
 */
public class UnsupportMultiProcess extends Exception {
  public UnsupportMultiProcess() {
    super();
  }
}
