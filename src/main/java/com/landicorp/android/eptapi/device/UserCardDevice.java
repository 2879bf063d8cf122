/*
 * Singleton that waits for one event from the user card slot through MasterClient. startListening
 * binds a UserCardListener, copies the slot's card name into it, registers it and sends request
 * 0x301 with that name; stopListening removes the registration and sends 770. On a matching event
 * the listener drops its own registration and reports onSuccess or onError. openChannel returns
 * the CardRegistry driver for a named entry under this slot.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.base.EventListener;
import com.landicorp.android.eptapi.device.card.CardRegistry;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.ipc.MasterClient;
import com.landicorp.android.eptapi.ipc.ObserverRegistry;
import com.landicorp.android.eptapi.request.CardDriver;
import com.landicorp.android.eptapi.utils.StringUtils;

public class UserCardDevice
{
  private static UserCardDevice instance = new UserCardDevice();
  private int handle = 0;
  private MasterClient service = MasterClient.getInstance();
  private String cardName;

  private UserCardDevice()
  {
    // Both constructors are private, so getInstance returns the only instance.
    this("USERCARD");
  }

  private UserCardDevice(String cardName) {
    this.cardName = cardName;
  }

  public static UserCardDevice getInstance() {
    return instance;
  }

  private synchronized boolean removeListener() {
    EventListener listener = ObserverRegistry.removeListener(this.handle);
    if (listener == null) {
      return false;
    }
    this.service.unregisterListener(listener);
    return true;
  }

  public CardDriver openChannel(String name) {
    return CardRegistry.getInstance().getCardDriver(this.cardName, name);
  }

  public synchronized void startListening(UserCardListener listener)
    throws RequestException
  {
    // Ignored when the listener is null or another one is already registered.
    if (listener != null)
      if (ObserverRegistry.getListener(this.handle) == null) {
        synchronized (listener) {
          // A listener that is still listening and is bound to another device is rejected. The
          // binding runs under the listener's lock, the same lock used when clearing listening.
          if ((listener.isListening()) && (listener.getDevice() != this)) {
            throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
          }

          listener.setDevice(this);
          listener.setListening(true);
          // onEvent compares incoming card names with this value.
          listener.setCardName(this.cardName);
        }
        this.handle = ObserverRegistry.addListener(listener);

        Parcel parcel = Parcel.obtain();
        parcel.writeByteArray(StringUtils.toBytes(this.cardName));
        try {
          this.service.registerListener(listener);
          this.service.notifyClose(-1);
          // Unlike the other requests, this one goes through sendInternal with a null extra
          // argument.
          this.service.sendInternal(0x301, parcel, null, listener);
        }
        finally {
          parcel.recycle();
        }
      }
  }

  public synchronized void stopListening()
    throws RequestException
  {
    // The 770 request is sent only when a listener was actually removed.
    if (removeListener()) {
      Parcel parcel = Parcel.obtain();
      try {
        parcel.writeByteArray(StringUtils.toBytes(this.cardName));
        this.service.send(770, parcel);
      } finally {
        parcel.recycle();
      }
    }
  }

  public abstract static class UserCardListener extends EventListener
  {
    private UserCardDevice device;
    private boolean listening;
    private String cardName;

    @Override
    protected final void onEvent(Parcel parcel)
    {
      // The status comes first, then an optional card name. A mismatched name returns before
      // release and leaves the listener registered.
      int i = parcel.readInt();
      // Events for other cards are ignored
      if ((parcel.dataAvail() > 0) && (!parcel.readString().equals(this.cardName))) {
        return;
      }

      UserCardDevice device = this.device;
      synchronized (this) {
        setListening(false);
      }
      // Relies on device having been set by startListening; the registration is gone before the
      // callback runs.
      device.removeListener();
      if (i == 0)
        onSuccess();
      else
        onError(i);
    }

    public abstract void onSuccess();

    public abstract void onError(int error);

    void setDevice(UserCardDevice device) {
      this.device = device;
    }

    public void setCardName(String cardName) {
      this.cardName = cardName;
    }

    void setListening(boolean listening) {
      this.listening = listening;
    }

    public UserCardDevice getDevice() {
      return this.device;
    }

    boolean isListening() {
      return this.listening;
    }

    @Override
    public void onRelease()
    {
      synchronized (this) {
        setListening(false);
      }
    }

    @Override
    public int getKey() {
      return 1025;
    }
  }
}
