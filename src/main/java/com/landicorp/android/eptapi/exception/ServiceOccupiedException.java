package com.landicorp.android.eptapi.exception;

/**
 * Thrown by MasterClient.connect when the master service refuses the login.
 */
public class ServiceOccupiedException extends Exception {
  public ServiceOccupiedException() {
    super();
  }
}
