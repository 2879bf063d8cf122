/*
 * Base class for events delivered by the IPC layer. dispatch and postForceQuit wrap a callback in
 * a Runnable, and post routes it to one of three places: it runs inline, goes to the dispatcher,
 * or goes to a Handler on the looper chosen at construction. Subclasses supply the key that groups
 * them and the onEvent handling.
 */
package com.landicorp.android.eptapi.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.landicorp.android.eptapi.utils.EventDispatcher;

/**
 * 所有需要监听的事件类均从此类继承
 * <p>
 * <strong>注意</strong>
 * onEvent回调发生在构造EventListener时的Looper的线程框架下，
 * onForceQuit回调同样发生在该Looper的线程框架下,
 * onRelease回调直接在调用者线程中发生
 * </p>
 */
public abstract class EventListener {
  /**
   * Shared by every listener built on the main looper, so those instances need no Handler of their
   * own.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());
  private EventDispatcher dispatcher = null;
  private Handler handler = null;
  private boolean direct;
 
  /**
   * 处理事件信息
   *
   * @param data 事件信息
   */
  protected abstract void onEvent(Parcel data);

  /**
   * 得到事件键值
   *
   * @return 事件键值
   */
  public abstract int getKey();

  /**
   * 释放事件时回调
   */
  public void onRelease() {
  }

  /**
   * 构造函数
   */
  public EventListener() {
    this(Looper.getMainLooper());
  }

  /**
   * 构造函数
   *
   * @param looper 事件回调所在loop
   */
  public EventListener(Looper looper) {
    // Only a non-main looper gets its own Handler; leaving handler null makes getHandler fall back
    // to the shared main handler.
    if (looper != Looper.getMainLooper()) {
      handler = new Handler(looper);
    }
  }

  /**
   * 返回事件处理所在的处理器
   *
   * @return
   */
  protected final Handler getHandler() {
    return (handler == null) ? mainHandler : handler;
  }

  /**
   * 返回事件处理所在的分发器
   *
   * @return
   */
  protected final EventDispatcher getDispatcher() {
    return dispatcher;
  }

  /**
   * 发送事件处理
   *
   * @param run
   */
  protected final void post(Runnable run) {
    if (this.direct)
      run.run();
    else if (getDispatcher() != null)
      getDispatcher().post(run);
    else
      getHandler().post(run);
  }

  /**
   * 分发事件，回调onEvent
   *
   * @param data 事件数据
   */
  public final void dispatch(final Parcel data) {
    post(new Runnable() {
      public void run() {
        onEvent(data);
        // The parcel is recycled right after onEvent, so onEvent must copy anything it needs and
        // must not keep the parcel.
        data.recycle();
      }
    });
  }

  /**
   * 回调onForceQuit.
   */
  public final void postForceQuit() {
    post(new Runnable() {
      public void run() {
        onForceQuit();
      }
    });
  }

  /**
   * 强制关闭时回调
   */
  public void onForceQuit() {
    onException();
  }

  public void onException() {
  }
}
