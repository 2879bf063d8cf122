/*
 * Process-wide holder of the ErrorCodePolicy read by the interceptor and subscribers; setPolicy
 * replaces it for all later checks.
 */
package com.youzan.mobile.zannet.f;

import android.support.annotation.NonNull;

import com.youzan.mobile.zannet.e.ErrorCodePolicy;

public class PolicyHolder {
  private static ErrorCodePolicy policy = new ErrorCodePolicy();

  @NonNull
  public static ErrorCodePolicy getPolicy() {
    return policy;
  }

  public static void setPolicy(ErrorCodePolicy policy) {
    PolicyHolder.policy = policy;
  }
}
