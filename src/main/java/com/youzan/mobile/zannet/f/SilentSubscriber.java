/*
 * NetSubscriber that ignores items and errors. NetSubscriber.onError still sends auth and
 * must-update broadcasts unless skipErrorHandling is true.
 */
package com.youzan.mobile.zannet.f;

import com.youzan.mobile.zannet.exception.NetException;

/**
 * a subscriber whose callbacks do nothing
 */
public class SilentSubscriber<T> extends NetSubscriber<T> {

  public SilentSubscriber() {
    this(false);
  }

  public SilentSubscriber(boolean skipErrorHandling) {
    this.skipErrorHandling = skipErrorHandling;
  }

  @Override
  public void onNext(T t) {

  }

  @Override
  public void onNetError(NetException error) {

  }
}
