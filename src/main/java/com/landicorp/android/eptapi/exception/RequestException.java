package com.landicorp.android.eptapi.exception;

/**
 * A request to the master service could not be sent or was refused.
 */
public class RequestException extends Exception {
  public RequestException() {
    super();
  }

  public RequestException(String message) {
    super(message);
  }
}
