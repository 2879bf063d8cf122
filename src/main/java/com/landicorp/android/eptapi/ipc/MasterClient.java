/*
 * Singleton client for the master control service. connect registers the shared ObserverBinder and
 * the package name, the send methods wrap a code and body into transaction 4, and disconnect and
 * notifyClose report back to the service. The master binder is fetched lazily, cached and
 * death-linked, and a death or RemoteException drops the cache. While ObserverBinder handles an
 * incoming transaction, it sets the per-thread caller pid through onCallerPid and clears it
 * through onRelease.
 */
package com.landicorp.android.eptapi.ipc;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.landicorp.android.eptapi.base.EventListener;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

/**
 * 主服务client
 */
public class MasterClient implements CallerListener {
  private boolean bound;
  private static MasterClient instance = new MasterClient();
  private boolean connected = false;
  private IBinder masterBinder = null;
  private ObserverBinder observerBinder = null;
  private String packageName = null;
  /**
   * Holds the calling pid only while ObserverBinder is handling a transaction on this thread;
   * isInCall tests whether it is set.
   */
  private ThreadLocal<Integer> callDepth = new ThreadLocal<Integer>();
  private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
    // On service death all state is dropped and each observer is told to force quit on its own
    // thread; clearing the cache makes a later call fetch the service anew.
    public void binderDied() {
      connected = false;
      resetBinder();
      observerBinder.notifyForceQuit();
      ObserverRegistry.clearListeners();
    }
  };

  /**
   * 获取主服务client实例
   *
   * @return 主服务client实例
   */
  public static MasterClient getInstance() {
    return instance;
  }

  /**
   * 共享实用不直接构造
   */
  private MasterClient() {
    observerBinder = new ObserverBinder();
    observerBinder.setCallback(this);
  }

  /**
   * 获取主服务控制binder
   *
   * @return 主服务控制binder
   * @throws RequestException 如果主服务未启动
   */
  private IBinder getMasterService() throws RequestException {
    try {
      IBinder binder = ServiceLocator
          .getService("masterCtlService");
      if (binder == null) {
        throw new RequestException();
      } else {
        return binder;
      }
    } catch (Exception e) {
    }
    throw new RequestException();
  }

  private IBinder getMasterExtendService() throws RequestException {
    try {
      IBinder binder = ServiceLocator
          .getService("masterCtlService_extend");
      if (binder == null) {
        throw new RequestException();
      } else {
        return binder;
      }
    } catch (Exception e) {
    }
    throw new RequestException();
  }

  /**
   * Called for the service's forced release; unlike service death, listeners get onRelease rather
   * than onForceQuit, and the binder cache is kept.
   */
  public void onForceQuit() {
    observerBinder.notifyRelease();
    ObserverRegistry.clearListeners();
    connected = false;
    Log.d("", "=============CLIENT FORCE QUIT============");
  }

  public void onCallerPid(int pid) {
    callDepth.set(pid);
  }

  public void send(int code, Parcel body) throws RequestException {
    sendInternal(code, body, null, null);
  }

  public void sendForReply(int code, Parcel body, Parcel reply)
      throws RequestException {
    sendInternal(code, body, reply, null);
  }

  public void sendInternal(int value, Parcel body, Parcel reply,
      EventListener listener) throws RequestException {
    // Bit 31 routes to the extend service, and only then does bit 30 ask to attach the observer
    // binder; both are stripped, so 0xC0000005 becomes code 5 with the observer attached.
    boolean externalService = (value & 0x80000000) != 0;
    boolean internalObserver = false;
    if (externalService) {
      internalObserver = (value & 0x40000000) != 0;
      value = value & 0x3FFFFFFF;
    }
    // bound comes from connect, and isInCall holds only inside an incoming observer transaction on
    // this thread; in that case the header is just the code, with no package name or observer.
    boolean direct = bound && isInCall();
    Parcel data = Parcel.obtain();
    try {
      IBinder binder = externalService ? getMasterExtendService() : getBinder();
      if (!direct) {
        data.writeString(packageName);
        data.writeInt(value);
        if (internalObserver) {
          data.writeStrongBinder(observerBinder);
        }
      } else {
        data.writeInt(value);
      }
      if (body != null) {
        // The caller's body follows the header unchanged and is not recycled here.
        data.appendFrom(body, 0, body.dataSize());
      }
      binder.transact(4, data, reply, 0);
      // The reply is copied into a fresh parcel because dispatch recycles what it receives, while
      // the reply parcel belongs to the caller.
      if (listener != null && reply != null) {
        Parcel cData = Parcel.obtain();
        cData.appendFrom(reply, 0, reply.dataSize());
        cData.setDataPosition(0);
        listener.dispatch(cData);
      }
    } catch (SecurityException e) {
      throw new RequestException("no permission!");
    } catch (RemoteException e) {
      Log.e("ERROR", "master controller service down !");
      // Only the master binder is cached, so only it is reset; the extend service is looked up on
      // every call.
      if (!externalService) {
        resetBinder();
      }
      throw new RequestException();
    } finally {
      if (data != null)
        data.recycle();
    }
  }

  public void sendAsync(int value, Parcel body, EventListener listener)
      throws RequestException {
    sendInternal(value, body, null, listener);
  }

  public void registerListener(EventListener listener) {
    observerBinder.addListener(listener);
  }

  synchronized public boolean connect(Context context)
      throws ServiceOccupiedException, ReloginException,
      UnsupportMultiProcess, RequestException {
    if ((connected == false) && (context != null)) {
      Context appContext = context.getApplicationContext();
      // The package name is taken once and reused for every later request.
      if (packageName == null)
        packageName = appContext.getPackageName();
      Parcel data = Parcel.obtain();
      data.writeStrongBinder(observerBinder);
      data.writeString(packageName);
      Parcel reply = Parcel.obtain();

      try {
        getMasterService().transact(2, data, reply, 0);
        // The first reply int is a status: 1, 2 and 3 throw, and any other value goes on to read
        // whether the client is bound. connected stays false whenever an exception leaves.
        switch (reply.readInt()) {
        case 1:
          throw new ReloginException();
        case 2:
          throw new UnsupportMultiProcess();
        case 3:
          throw new ServiceOccupiedException();
        }
        bound = (reply.readInt() == 1);
      } catch (RemoteException e) {
        throw new RequestException();
      } finally {
        data.recycle();
        reply.recycle();
      }
      connected = true;
      return true;
    }
    return false;
  }

  public void onRelease() {
    callDepth.remove();
  }

  public void unregisterListener(EventListener listener) {
    observerBinder.removeListener(listener);
  }

  public void clearListeners(int value) {
    observerBinder.removeListeners(value);
  }

  public void notifyClose(int code) throws RequestException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      IBinder binder = getBinder();
      data.writeString(packageName);
      data.writeInt(code);
      binder.transact(5, data, reply, 0);
    } catch (SecurityException e) {
      throw new RequestException("no permission !");
    } catch (RemoteException e) {
      Log.e("ERROR", "master controller service down !");
      resetBinder();
      throw new RequestException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  public void sendCode(int code) throws RequestException {
    sendInternal(code, null, null, null);
  }

  public synchronized boolean disconnect() {
    boolean ret = false;
    if (!connected)
      return ret;
    // Local listeners are released and connected is cleared before the service is told, so local
    // state ends disconnected even when the transaction fails; the return value only reports
    // whether it succeeded.
    observerBinder.notifyRelease();
    ObserverRegistry.clearListeners();
    connected = false;
    Parcel data = Parcel.obtain();
    data.writeString(packageName);
    Parcel reply = Parcel.obtain();
    try {
      getMasterService().transact(3, data, reply, 0);
      ret = true;
    } catch (RemoteException e) {
    } catch (RequestException e) {
    } finally {
      data.recycle();
      reply.recycle();
    }
    return ret;
  }

  synchronized void resetBinder() {
    masterBinder = null;
  }

  /**
   * Looks up and death-links the service only when nothing is cached; resetBinder makes the next
   * call do this again.
   */
  synchronized IBinder getBinder() throws RequestException, RemoteException {
    if (masterBinder == null) {
      masterBinder = getMasterService();
      masterBinder.linkToDeath(deathRecipient, 0);
    }
    return masterBinder;
  }

  public boolean isInCall() {
    return callDepth.get() != null;
  }
}
