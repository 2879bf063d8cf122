package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.base.EventListener;
import com.landicorp.android.eptapi.device.card.CardRegistry;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.ipc.MasterClient;
import com.landicorp.android.eptapi.ipc.ObserverRegistry;
import com.landicorp.android.eptapi.request.Handle;
import com.landicorp.android.eptapi.utils.StringUtils;

/**
 * Two independent slots: listenerHandle for startListening and asyncHandle for startQuery. Each
 * allows one pending listener.
 */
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

  private synchronized boolean removeListener() {
    EventListener localEventListener = ObserverRegistry.removeListener(this.listenerHandle);
    if (localEventListener == null) {
      return false;
    }
    this.service.unregisterListener(localEventListener);
    return true;
  }

  /**
   * Unlike removeListener, this reports nothing, and no stop request follows.
   */
  private synchronized void removeAsyncListener() {
    EventListener localEventListener = ObserverRegistry.removeListener(this.asyncHandle);
    if (localEventListener != null)
      this.service.unregisterListener(localEventListener);
  }

  public Handle getCardInfo(String paramString)
  {
    return CardRegistry.getInstance().getProtocolDriver(this.cardName, paramString);
  }

  /**
   * A null listener, or a call while a listener is still registered, is ignored.
   */
  public synchronized void startListening(IcCardEventListener paramIcCardEventListener)
    throws RequestException
  {
    if (paramIcCardEventListener != null)
      if (ObserverRegistry.getListener(this.listenerHandle) == null) {
        synchronized (paramIcCardEventListener) {
          // A listener still active on another device is rejected. Reuse on this device is
          // allowed.
          if ((paramIcCardEventListener.isListening()) && (paramIcCardEventListener.getDevice() != this)) {
            throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
          }

          paramIcCardEventListener.setDevice(this);
          paramIcCardEventListener.setListening(true);
        }
        // Registered before sending, so a repeated start is ignored and stopListening can find it.
        this.listenerHandle = ObserverRegistry.addListener(paramIcCardEventListener);

        Parcel localParcel = Parcel.obtain();
        localParcel.writeByteArray(StringUtils.toBytes(this.cardName));
        try {
          this.service.registerListener(paramIcCardEventListener);
          this.service.notifyClose(-1);
          this.service.sendAsync(513, localParcel, paramIcCardEventListener);
        } finally {
          localParcel.recycle();
        }
      }
  }

  public synchronized void startQuery(String paramString, IcCardListener paramIcCardListener)
    throws RequestException
  {
    if (paramIcCardListener != null) {
      Handle localHandle = getCardInfo(paramString);
      // When no handle is found, the name goes to onMessage and no request is sent. A query while
      // another is pending is ignored.
      if (localHandle == null) {
        paramIcCardListener.postMessage(paramString);
      }
      else if (ObserverRegistry.getListener(this.asyncHandle) == null) {
        synchronized (paramIcCardListener) {
          if ((paramIcCardListener.isListening()) && (paramIcCardListener.getDevice() != this)) {
            throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
          }

          paramIcCardListener.setDevice(this);
          paramIcCardListener.setListening(true);
        }
        this.asyncHandle = ObserverRegistry.addListener(paramIcCardListener);
        // Stored before sending so onInfo can hand back the same handle.
        paramIcCardListener.setInfo(localHandle);
        this.service.registerListener(paramIcCardListener);
        Parcel localParcel = Parcel.obtain();
        try {
          // The requested name is written first, then the slot name.
          localParcel.writeByteArray(StringUtils.toBytes(paramString));
          localParcel.writeByteArray(StringUtils.toBytes(this.cardName));
          this.service.sendAsync(517, localParcel, paramIcCardListener);
        } catch (RequestException e) {
          removeAsyncListener();
          synchronized (paramIcCardListener) {
            paramIcCardListener.setListening(false);
          }
          throw e;
        } finally {
          localParcel.recycle();
        }
      }
    }
  }

  /**
   * Sends the stop request only if a listener was registered. A pending query is unaffected.
   */
  public synchronized void stopListening()
    throws RequestException
  {
    if (removeListener()) {
      Parcel localParcel = Parcel.obtain();
      try {
        localParcel.writeByteArray(StringUtils.toBytes(this.cardName));
        this.service.send(514, localParcel);
      } finally {
        localParcel.recycle();
      }
    }
  }

  public static abstract class IcCardEventListener extends EventListener
  {
    Parcel parcel;
    private CardSlotDevice device;
    private boolean listening;

    /**
     * Clears the flag, then unregisters, so the callbacks that follow may start listening again.
     */
    private void release()
    {
      CardSlotDevice localCardSlotDevice = this.device;
      synchronized (this) {
        setListening(false);
      }
      localCardSlotDevice.removeListener();
    }

    @Override
    protected final void onEvent(Parcel paramParcel)
    {
      // Available to subclasses while onResult or onError runs.
      this.parcel = paramParcel;
      // On status 0, a result int and an optional card name follow. A non-zero status is accepted
      // without a name check.
      int i = paramParcel.readInt();
      if (i == 0)
      {
        int j = paramParcel.readInt();
        // Events for other cards are ignored
        if ((paramParcel.dataAvail() > 0) && (!paramParcel.readString().equals(this.device.cardName))) {
          return;
        }
        release();
        onResult(j);
      } else {
        release();
        onError(i);
      }
      this.parcel = null;
    }

    public abstract void onResult(int paramInt);

    public abstract void onError(int paramInt);

    void setDevice(CardSlotDevice paramCardSlotDevice) {
      this.device = paramCardSlotDevice;
    }

    public void setListening(boolean paramBoolean) {
      this.listening = paramBoolean;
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
      return 769;
    }
  }

  public static abstract class IcCardListener extends EventListener {
    private byte[] data;
    private boolean listening;
    private Handle info = null;
    private CardSlotDevice device = null;

    private void releaseDevice(CardSlotDevice paramCardSlotDevice) {
      if (paramCardSlotDevice != null)
        paramCardSlotDevice.removeAsyncListener();
    }

    public abstract void onError(int paramInt);

    @Override
    protected final void onEvent(Parcel paramParcel)
    {
      final int i = paramParcel.readInt();
      byte[] arrayOfByte = null;
      // The byte array is present only when the status is 0.
      if (i == 0)
        arrayOfByte = paramParcel.createByteArray();
      final CardSlotDevice localCardSlotDevice = this.device;
      if (paramParcel.dataAvail() > 0) {
        String str = paramParcel.readString();
        // A null or empty name is accepted. Only a different non-empty name is skipped.
        if ((str != null) && (!str.isEmpty()) && (!localCardSlotDevice.cardName.equals(str))) {
          return;
        }
      }

      synchronized (this) {
        setListening(false);
      }
      // Unregistered before the callback, so onError or onInfo may start another query.
      releaseDevice(localCardSlotDevice);
      this.data = arrayOfByte;
      if (i != 0)
        onError(i);
      else
        onInfo(this.info);
    }

    public abstract void onInfo(Handle paramHandle);

    void setDevice(CardSlotDevice paramCardSlotDevice)
    {
      this.device = paramCardSlotDevice;
    }

    public abstract void onMessage(String paramString);

    public void setListening(boolean paramBoolean) {
      this.listening = paramBoolean;
    }

    protected final void setInfo(Handle paramHandle) {
      this.info = paramHandle;
    }

    /**
     * Delivered through post2 rather than called on the caller's thread.
     */
    protected final void postMessage(final String paramString) {
      post2(new Runnable() {
        @Override
        public void run() {
          CardSlotDevice.IcCardListener.this.onMessage(paramString);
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
