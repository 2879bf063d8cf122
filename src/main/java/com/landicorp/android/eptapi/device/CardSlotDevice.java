/*
 * Singleton front end for the card slot named by cardName, driven through MasterClient requests.
 * startListening binds an IcCardEventListener, stores its ObserverRegistry handle and sends
 * request 513; stopListening drops that handle and sends 514. startQuery resolves a Handle through
 * CardRegistry and sends 517 for an IcCardListener, which is tracked separately in asyncHandle.
 * Each kind allows one registered listener at a time. Each listener removes its own registration
 * from the device when its matching event arrives.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.base.EventListener;
import com.landicorp.android.eptapi.device.card.CardRegistry;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.ipc.MasterClient;
import com.landicorp.android.eptapi.ipc.ObserverRegistry;
import com.landicorp.android.eptapi.request.Handle;
import com.landicorp.android.eptapi.utils.StringUtils;

public class CardSlotDevice
{
  private static CardSlotDevice instance = new CardSlotDevice();
  private int listenerHandle = 0;
  private int asyncHandle = 0;
  private String cardName = "USERCARD";
  private MasterClient service = MasterClient.getInstance();

  public static CardSlotDevice getInstance()
  {
    return instance;
  }

  /**
   * Returns false when no listener is registered under the handle, which lets stopListening skip
   * the 514 request.
   */
  private synchronized boolean removeListener() {
    EventListener listener = ObserverRegistry.removeListener(this.listenerHandle);
    if (listener == null) {
      return false;
    }
    this.service.unregisterListener(listener);
    return true;
  }

  private synchronized void removeAsyncListener() {
    EventListener listener = ObserverRegistry.removeListener(this.asyncHandle);
    if (listener != null)
      this.service.unregisterListener(listener);
  }

  public Handle getCardInfo(String name)
  {
    // Looks up the named entry under this slot's card name. startQuery treats a null result as an
    // unknown name.
    return CardRegistry.getInstance().getProtocolDriver(this.cardName, name);
  }

  public synchronized void startListening(IcCardEventListener listener)
    throws RequestException
  {
    // A null listener, or a second one while the first is still registered, is ignored without
    // error.
    if (listener != null)
      if (ObserverRegistry.getListener(this.listenerHandle) == null) {
        synchronized (listener) {
          // A listener may be reused only on the device it is bound to. The check and the binding
          // run under the listener's lock, the same lock its callbacks take to clear listening.
          if ((listener.isListening()) && (listener.getDevice() != this)) {
            throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
          }

          listener.setDevice(this);
          listener.setListening(true);
        }
        this.listenerHandle = ObserverRegistry.addListener(listener);

        Parcel parcel = Parcel.obtain();
        parcel.writeByteArray(StringUtils.toBytes(this.cardName));
        try {
          this.service.registerListener(listener);
          this.service.notifyClose(-1);
          this.service.sendAsync(513, parcel, listener);
        } finally {
          parcel.recycle();
        }
      }
  }

  public synchronized void startQuery(String name, IcCardListener listener)
    throws RequestException
  {
    if (listener != null) {
      Handle handle = getCardInfo(name);
      // An unknown card name sends no request; the name is posted back to onMessage instead.
      if (handle == null) {
        listener.postMessage(name);
      }
      else if (ObserverRegistry.getListener(this.asyncHandle) == null) {
        synchronized (listener) {
          if ((listener.isListening()) && (listener.getDevice() != this)) {
            throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
          }

          listener.setDevice(this);
          listener.setListening(true);
        }
        this.asyncHandle = ObserverRegistry.addListener(listener);
        listener.setInfo(handle);
        this.service.registerListener(listener);
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeByteArray(StringUtils.toBytes(name));
          parcel.writeByteArray(StringUtils.toBytes(this.cardName));
          this.service.sendAsync(517, parcel, listener);
        } catch (RequestException e) {
          // A failed send undoes the registration and the listening flag before the exception is
          // rethrown.
          removeAsyncListener();
          synchronized (listener) {
            listener.setListening(false);
          }
          throw e;
        } finally {
          parcel.recycle();
        }
      }
    }
  }

  public synchronized void stopListening()
    throws RequestException
  {
    if (removeListener()) {
      Parcel parcel = Parcel.obtain();
      try {
        parcel.writeByteArray(StringUtils.toBytes(this.cardName));
        this.service.send(514, parcel);
      } finally {
        parcel.recycle();
      }
    }
  }

  public static abstract class IcCardEventListener extends EventListener
  {
    /**
     * Set to the incoming parcel while onEvent runs the callbacks.
     */
    Parcel parcel;
    private CardSlotDevice device;
    private boolean listening;

    private void release()
    {
      CardSlotDevice device = this.device;
      synchronized (this) {
        setListening(false);
      }
      // Relies on device having been set by startListening. The device's listener entry is removed
      // before onResult or onError runs.
      device.removeListener();
    }

    @Override
    protected final void onEvent(Parcel parcel)
    {
      this.parcel = parcel;
      int i = parcel.readInt();
      if (i == 0)
      {
        // On success a result code follows, then optionally the card name. A different name
        // returns early and leaves the listener registered.
        int j = parcel.readInt();
        // Events for other cards are ignored
        if ((parcel.dataAvail() > 0) && (!parcel.readString().equals(this.device.cardName))) {
          return;
        }
        release();
        onResult(j);
      } else {
        // A non-zero status is an error code and is reported without checking the card name.
        release();
        onError(i);
      }
      this.parcel = null;
    }

    public abstract void onResult(int result);

    public abstract void onError(int error);

    void setDevice(CardSlotDevice device) {
      this.device = device;
    }

    public void setListening(boolean listening) {
      this.listening = listening;
    }

    public boolean isListening() {
      return this.listening;
    }

    public CardSlotDevice getDevice() {
      return this.device;
    }

    @Override
    public void onRelease()
    {
      synchronized (this) {
        setListening(false);
      }
    }

    @Override
    public final int getKey() {
      // Fixed key 769, distinct from the query listener's 770.
      return 769;
    }
  }

  public static abstract class IcCardListener extends EventListener {
    private byte[] data;
    private boolean listening;
    private Handle info = null;
    private CardSlotDevice device = null;

    private void releaseDevice(CardSlotDevice device) {
      if (device != null)
        device.removeAsyncListener();
    }

    public abstract void onError(int error);

    @Override
    protected final void onEvent(Parcel parcel)
    {
      final int i = parcel.readInt();
      byte[] bytes = null;
      // The byte array is present only when the status is 0.
      if (i == 0)
        bytes = parcel.createByteArray();
      final CardSlotDevice device = this.device;
      if (parcel.dataAvail() > 0) {
        String str = parcel.readString();
        // A null or empty name is accepted; only a different non-empty name leaves the listener
        // registered.
        if ((str != null) && (!str.isEmpty()) && (!device.cardName.equals(str))) {
          return;
        }
      }

      synchronized (this) {
        setListening(false);
      }
      releaseDevice(device);
      this.data = bytes;
      // On success the Handle stored by startQuery is passed to onInfo.
      if (i != 0)
        onError(i);
      else
        onInfo(this.info);
    }

    public abstract void onInfo(Handle info);

    void setDevice(CardSlotDevice device)
    {
      this.device = device;
    }

    public abstract void onMessage(String message);

    public void setListening(boolean listening) {
      this.listening = listening;
    }

    protected final void setInfo(Handle info) {
      this.info = info;
    }

    protected final void postMessage(final String message) {
      post(new Runnable() {
        @Override
        public void run() {
          CardSlotDevice.IcCardListener.this.onMessage(message);
        }
      });
    }

    public boolean isListening() {
      return this.listening;
    }

    public CardSlotDevice getDevice() {
      return this.device;
    }

    @Override
    public void onRelease()
    {
      synchronized (this) {
        setListening(false);
      }
    }

    @Override
    public final int getKey() {
      return 770;
    }
  }
}
