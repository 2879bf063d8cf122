/*
 * Default error-code policy: every check returns false for any code.
 */
package com.youzan.mobile.zannet.e;

public class ErrorCodePolicy {
  public boolean isAuthError(int code) {
    return false;
  }

  public boolean isMustUpdateError(int code) {
    return false;
  }

  public boolean isAllowedCode(int code) {
    return false;
  }
}
