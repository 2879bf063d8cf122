package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.base.EventListener;
import com.landicorp.android.eptapi.device.card.CardRegistry;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.ipc.MasterClient;
import com.landicorp.android.eptapi.ipc.ObserverRegistry;
import com.landicorp.android.eptapi.request.CardDriver;
import com.landicorp.android.eptapi.utils.StringUtils;

/**
 * Singleton for the "USERCARD" slot. At most one listener is registered at a time, tracked by
 * handle.
 */
public class UserCardDevice
{
  private static UserCardDevice instance = new UserCardDevice();
  private int handle = 0;
  private MasterClient service = MasterClient.getInstance();
  private String cardName;

  private UserCardDevice()
  {
    this("USERCARD");
  }

  private UserCardDevice(String paramString) {
    this.cardName = paramString;
  }

  public static UserCardDevice getInstance() {
    return instance;
  }

  /**
   * Returns true only if a listener was registered under handle, so a second stopListening sends
   * no request.
   */
  private synchronized boolean removeListener() {
    EventListener localEventListener = ObserverRegistry.removeListener(this.handle);
    if (localEventListener == null) {
      return false;
    }
    this.service.unregisterListener(localEventListener);
    return true;
  }

  public CardDriver openChannel(String paramString) {
    return CardRegistry.getInstance().getCardDriver(this.cardName, paramString);
  }

  public synchronized void startListening(UserCardListener paramUserCardListener)
    throws RequestException
  {
    // A null listener, or a call while a listener is still registered, is ignored without error.
    if (paramUserCardListener != null)
      if (ObserverRegistry.getListener(this.handle) == null) {
        synchronized (paramUserCardListener) {
          // A listener still active on another device is rejected. Reusing it on this same device
          // is allowed.
          if ((paramUserCardListener.isListening()) && (paramUserCardListener.getDevice() != this)) {
            throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
          }

          paramUserCardListener.setDevice(this);
          paramUserCardListener.setListening(true);
          paramUserCardListener.setCardName(this.cardName);
        }
        // The listener is registered before the request goes out, so a repeated start is ignored
        // and stopListening can find it.
        this.handle = ObserverRegistry.addListener(paramUserCardListener);

        Parcel localParcel = Parcel.obtain();
        localParcel.writeByteArray(StringUtils.toBytes(this.cardName));
        try {
          this.service.registerListener(paramUserCardListener);
          this.service.notifyClose(-1);
          this.service.sendInternal(0x301, localParcel, null, paramUserCardListener);
        }
        finally {
          // The parcel is recycled even if a send throws.
          localParcel.recycle();
        }
      }
  }

  public synchronized void stopListening()
    throws RequestException
  {
    if (removeListener()) {
      Parcel localParcel = Parcel.obtain();
      try {
        localParcel.writeByteArray(StringUtils.toBytes(this.cardName));
        this.service.send(770, localParcel);
      } finally {
        localParcel.recycle();
      }
    }
  }

  public abstract static class UserCardListener extends EventListener
  {
    private UserCardDevice device;
    private boolean listening;
    private String cardName;

    @Override
    protected final void onEvent(Parcel paramParcel)
    {
      // The status comes first: 0 goes to onSuccess, anything else to onError. The card name is
      // compared only if data remains after the status, so an event without it is accepted.
      int i = paramParcel.readInt();
      // Events for other cards are ignored
      if ((paramParcel.dataAvail() > 0) && (!paramParcel.readString().equals(this.cardName))) {
        return;
      }

      UserCardDevice localUserCardDevice = this.device;
      synchronized (this) {
        setListening(false);
      }
      // Unregistered before the callback runs, so onSuccess or onError may call startListening
      // again.
      localUserCardDevice.removeListener();
      if (i == 0)
        onSuccess();
      else
        onError(i);
    }

    public abstract void onSuccess();

    public abstract void onError(int paramInt);

    void setDevice(UserCardDevice paramUserCardDevice) {
      this.device = paramUserCardDevice;
    }

    public void setCardName(String cardName) {
      this.cardName = cardName;
    }

    void setListening(boolean paramBoolean) {
      this.listening = paramBoolean;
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
