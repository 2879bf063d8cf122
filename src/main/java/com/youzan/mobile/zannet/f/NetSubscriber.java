/*
 * Base RxJava subscriber that turns any error into a NetException and hands it to onNetError.
 * onError is final. NetExceptions first go to the auth and must-update handlers, which ask
 * PolicyHolder and broadcast through NetConfig's context, and only unhandled ones reach
 * onNetError. Parse and connection failures get fixed codes.
 */
package com.youzan.mobile.zannet.f;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.youzan.mobile.zannet.NetConfig;
import com.youzan.mobile.zannet.exception.NetException;

import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import rx.Subscriber;

/**
 * 统一处理网络请求错误
 */
public abstract class NetSubscriber<T> extends Subscriber<T> {
  /**
   * When true, NetExceptions bypass the auth and must-update broadcasts and always reach
   * onNetError.
   */
  protected boolean skipErrorHandling = false;

  private boolean isAuthError(int errCode) {
    return PolicyHolder.getPolicy().isAuthError(errCode);
  }

  private boolean isMustUpdateError(int errCode) {
    return PolicyHolder.getPolicy().isMustUpdateError(errCode);
  }

  /**
   * Returns true only when an app context is available and the policy marks the code as an auth
   * error. The broadcast is limited to this app's package and carries the error message.
   */
  private boolean handleAuthFailure(NetException error) {
    boolean skip = false;
    Context context = NetConfig.getInstance().getContext();
    if (context != null) {
      // 如果是认证错误，则用广播通知登出
      if (isAuthError(error.code)) {
        Intent intent = new Intent();
        intent.setAction("com.youzan.mobile.zannet.AUTH_FAIL");
        intent.putExtra("ARGS_LOGOUT_MESSAGE", error.getMessage());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        skip = true;
      }
    }
    return skip;
  }

  /**
   * Same pattern as handleAuthFailure, but the notice goes through LocalBroadcastManager and
   * carries no extras.
   */
  private boolean handleMustUpdate(NetException error) {
    boolean skip = false;
    Context context = NetConfig.getInstance().getContext();
    if (context != null) {
      // 如果是必须升级错误，则用本地广播通知必须升级
      if (isMustUpdateError(error.code)) {
        Intent intent = new Intent();
        intent.setAction("com.youzan.mobile.zannet.MUST_UPDATE");

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        skip = true;
      }
    }
    return skip;
  }

  @Override
  public void onCompleted() {

  }

  @Override
  @CallSuper
  public final void onError(Throwable error) {
    try {
      Log.e("NetError", error.getMessage(), error);

      if (error instanceof NetException) {
        NetException netError = ((NetException) error);
        // The || short-circuits, so a code handled as an auth error never triggers the must-update
        // broadcast; an error handled by either broadcast skips onNetError.
        if (!skipErrorHandling && (handleAuthFailure(netError) || handleMustUpdate(netError))) {
        } else {
          onNetError(netError);
        }
      } else if ((error instanceof MalformedJsonException) || (error instanceof JsonSyntaxException)) {
        onNetError(new NetException("服务器开了个小差", 1101));
      } else if ((error instanceof ConnectException) || (error instanceof UnknownHostException) ||
        (error instanceof SSLException)) {
        onNetError(new NetException("网络错误", 1001));
      } else {
        // 其他未预期的错误
        onNetError(new NetException(error.toString(), -1));
      }
    } catch (Throwable e) {
      // Errors thrown while handling, including from an onNetError override, are printed rather
      // than rethrown into the Rx chain.
      e.printStackTrace();
    }
  }

  public abstract void onNetError(NetException error);
}
