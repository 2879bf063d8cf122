/*
 * Singleton magnetic stripe reader driven through MasterClient. startReading registers a
 * MagCardListener and sends async request 1 with the enabled flag; stopReading removes it and
 * sends code 2. Each event first drops the device's registration. MagCardListener then decodes a
 * status and three track status and data pairs, and blanks the tracks not set in trackFlags.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.base.EventListener;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.ipc.MasterClient;
import com.landicorp.android.eptapi.ipc.ObserverRegistry;

public class MagCardDevice
{
  private static MagCardDevice instance = new MagCardDevice();
  private boolean enabled = true;
  /**
   * Bit i enables track i+1, so the default 6 enables tracks 2 and 3.
   */
  private int trackFlags = 6;
  private MasterClient service = MasterClient.getInstance();
  private int handle = 0;

  private boolean isValidFlag(int flags) {
    // Accepts 1 to 7, any non-empty mix of the three track bits.
    switch (flags) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
      return true;
    }
    return false;
  }

  private MagCardDevice()
  {
  }

  public static MagCardDevice getInstance() {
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

  public void enableTracks(int flags) {
    if (!isValidFlag(flags)) {
      return;
    }
    // Bits are only added, never cleared, so enableTracks(1) turns the default 6 into 7.
    this.trackFlags |= flags;
  }

  public synchronized void startReading(MagCardListener listener)
    throws RequestException
  {
    // Ignored when the listener is null or a read is already registered.
    if (listener != null)
      if (ObserverRegistry.getListener(this.handle) == null) {
        this.handle = ObserverRegistry.addListener(listener);

        Parcel parcel = Parcel.obtain();
        parcel.writeInt(this.enabled ? 1 : 0);
        try {
          this.service.registerListener(listener);
          this.service.notifyClose(-1);
          this.service.sendAsync(1, parcel, listener);
        } finally {
          parcel.recycle();
        }
      }
  }

  public synchronized void stopReading()
    throws RequestException
  {
    if (removeListener()) {
      this.service.sendCode(2);
    }
  }

  public static abstract class MagCardListener extends EventListener {
    @Override
    protected final void onEvent(Parcel parcel) {
      MagCardDevice.getInstance().removeListener();
      int rwRet = parcel.readInt();
      boolean rwFailed = rwRet != 0;
      boolean[] presentTracks = new boolean[3];
      int[] trackSts = new int[3];
      String[] trackData = new String[3];

      // A failure that carries no track data is reported as is; one that carries the three status
      // and data pairs is decoded below.
      boolean hasTracks = parcel.dataAvail() != 0;
      for (int idx = 0; idx < 3; idx++) {
        trackSts[idx] = parcel.readInt();
        trackData[idx] = parcel.readString();
      }

      if ((rwFailed) && (!hasTracks)) {
        onError(rwRet);
        return;
      }

      // Status 65281 still goes on to track decoding; any other non-zero status is an error.
      if ((rwRet != 65281) && (rwRet != 0)) {
        onError(rwRet);
        return;
      }

      // Each track status must be 0 or 1; otherwise the event is reported as 65281.
      if (!checkTracks(trackSts, trackData)) {
        onError(65281);
        return;
      }

      for (int i = 0; i < 3; i++) {
        // A track counts as present for any non-zero status, so a status of 1 marks it present.
        presentTracks[i] = isTrackPresent(i, trackSts[i], trackData[i]);

        // Tracks that are not enabled are reported as empty
        if ((MagCardDevice.getInstance().trackFlags & 1 << i) == 0) {
          // Example: with the default flags 6, track index 0 tests bit 1, which is clear, so track
          // 1 is blanked.
          trackSts[i] = 0;
          presentTracks[i] = false;
          trackData[i] = "";
        }
      }
      onTracksRead(presentTracks, trackData);
    }

    public boolean isTrackPresent(int index, int trackSts, String trackData)
    {
      if (trackSts == 0) {
        return false;
      }
      return true;
    }

    public boolean checkTracks(int[] trackSts, String[] trackData) {
      // A 0 or 1 falls through to the next element, while any other value returns false. An empty
      // array passes.
      for (int track : trackSts) {
        switch (track) {
        default:
          return false;
        case 0:
        case 1:
        }
      }
      return true;
    }

    public abstract void onTracksRead(boolean[] errState, String[] trackData);

    public abstract void onError(int rwErrorId);

    @Override
    public final int getKey()
    {
      return 257;
    }
  }
}
