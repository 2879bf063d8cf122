/*
 * Receives event transactions from the master service and fans them out to EventListeners, grouped
 * by their key in a SparseArray of lists under one lock. Each incoming event is routed by an int
 * key read from the parcel, and every listener on that key gets its own copy of the remaining
 * bytes. The CallerListener callback is given the calling pid before dispatch, released afterward,
 * and told of a forced release on code 256.
 */
package com.landicorp.android.eptapi.ipc;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.landicorp.android.eptapi.base.EventListener;

import java.util.LinkedList;
import java.util.List;

class ObserverBinder extends Binder {
  private SparseArray<LinkedList<EventListener>> listeners = new SparseArray<LinkedList<EventListener>>();
  private CallerListener callback = null;

  /**
   * Each listener's onForceQuit is posted to its own thread, then the whole table is emptied.
   */
  public void notifyForceQuit() {
    synchronized (listeners) {
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        List<EventListener> list = listeners.valueAt(i);
        for (EventListener listener : list) {
          if (listener != null)
            listener.postForceQuit();
        }
      }
      listeners.clear();
    }
  }

  public void removeListeners(int ix) {
    synchronized (listeners) {
      List<EventListener> list = listeners.get(ix);
      listeners.remove(ix);
      if (list != null)
        for (EventListener listener : list)
          listener.onRelease();
    }
  }

  public void addListener(EventListener listener) {
    synchronized (listeners) {
      List<EventListener> list = listeners.get(listener.getKey());
      if (list == null) {
        list = new LinkedList<EventListener>();
        // A key gets a list on first use; later adds skip a listener already in that list, so it
        // is not added twice under one key.
        listeners.put(listener.getKey(), (LinkedList<EventListener>) list);
        list.add(listener);
      } else if (!list.contains(listener)) {
        list.add(listener);
      }
    }
  }

  public void setCallback(CallerListener listener) {
    callback = listener;
  }

  /**
   * Unlike notifyForceQuit, this runs onRelease on the calling thread, as the base class
   * documents.
   */
  public void notifyRelease() {
    synchronized (listeners) {
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        List<EventListener> list = listeners.valueAt(i);
        for (EventListener listener : list) {
          if (listener != null) {
            listener.onRelease();
          }
        }
      }
      listeners.clear();
    }
  }

  public void removeListener(EventListener listener) {
    synchronized (listeners) {
      List<EventListener> list = listeners.get(listener.getKey());
      if (list != null) {
        list.remove(listener);
        listener.onRelease();

        // An empty list is dropped so the key no longer holds an entry.
        if (list.isEmpty()) {
          listeners.remove(listener.getKey());
        }
      }
    }
  }

  @Override
  protected boolean onTransact(int code, final Parcel data, Parcel reply,
      int flags) throws RemoteException {
    // 256: master service forced release
    if (code == 256 && callback != null) {
      callback.onForceQuit();
      return super.onTransact(code, data, reply, flags);
    }
    // The pid is handed to the callback so a send made on this thread during dispatch counts as
    // in-call; the finally block clears it again.
    int callingPid = Binder.getCallingPid();
    Log.i("ObsserverBinder",
        "------------------RECEIVED----------- [" + code + "] callingPid="
            + callingPid);
    try {
      callback.onCallerPid(callingPid);
      synchronized (listeners) {
        int index = data.readInt();
        Log.i("ObserverCode", "code[" + index + "]");
        List<EventListener> list = listeners.get(index);
        if (list == null || list.isEmpty()) {
          Log.i("ObsserverBinder", "------------------LISTENER IS null--------------");

        } else {
          Log.i("ObsserverBinder", "------------------LISTENER IS OK--------------");
          for (EventListener listener : list) {
            if (listener != null) {
              Parcel copyData = Parcel.obtain();
              // The copy starts after the key already read and is rewound to 0, giving each
              // listener its own parcel that dispatch may recycle.
              copyData.appendFrom(data, data.dataPosition(), data.dataSize()
                  - data.dataPosition());
              copyData.setDataPosition(0);
              listener.dispatch(copyData);
            }
          }
        Log.i("ObsserverBinder", "------------------LISTENER done--------------");
        }
        return super.onTransact(code, data, reply, flags);
      }
    } finally {
      callback.onRelease();
    }
  }
}
