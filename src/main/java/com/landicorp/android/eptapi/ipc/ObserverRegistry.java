/*
 * Static table mapping generated int ids to listeners, guarded by the map's own lock; MasterClient
 * empties it on disconnect, forced release and service death.
 */
package com.landicorp.android.eptapi.ipc;

import com.landicorp.android.eptapi.base.EventListener;

import java.util.HashMap;

/**
 * 事件注册本地表
 */
public class ObserverRegistry {
  private static int nextId = 1;
  private static HashMap<Integer, EventListener> listeners = new HashMap<Integer, EventListener>();

  public static int addListener(EventListener listener) {
    synchronized (listeners) {
      // When the counter wraps past the negatives back to zero, it restarts at 1, so 0 is never
      // returned as an id.
      if (nextId == 0) {
        nextId = 1;
      }
      listeners.put(nextId, listener);
      return nextId++;
    }
  }

  public static EventListener getListener(int ix) {
    synchronized (listeners) {
      return listeners.get(ix);
    }
  }

  public static void clearListeners() {
    synchronized (listeners) {
      listeners.clear();
    }
  }

  public static EventListener removeListener(int ix) {
    synchronized (listeners) {
      return listeners.remove(Integer.valueOf(ix));
    }
  }

}
