/*
 * Registers a callback with the service client and sends an asynchronous request on the driver's
 * channel, carrying the driver name, flag 1 and command 2. Each callback belongs to one driver,
 * its owner, and fires once. When an event parcel names its owner, the callback goes inactive, the
 * driver unregisters it, and the rest of the parcel goes to onData.
 */
package com.landicorp.android.eptapi.request;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.base.EventListener;
import com.landicorp.android.eptapi.ipc.MasterClient;
import com.landicorp.android.eptapi.ipc.ObserverRegistry;

public class EventDriver implements CardDriver{

	private int listenerId = 0;

	private int channel = 0;

	private int timeout = 0;

	private int mode = 0;

	private int command = 0;

	private int flag = 0;

	private String name = null;

	public EventDriver(String name, int channel, int timeout, int mode) {
		this.channel = channel;
		this.mode = mode;
		this.timeout = timeout;
		this.command = 2;
		this.flag = 1;
		this.name = name;
	}

	protected synchronized void unregister() {
		EventListener listener = 
			ObserverRegistry.removeListener(listenerId);
		if (null != listener) {
			MasterClient.getInstance().unregisterListener(listener);
		}
	}

	public synchronized void listen(DriverCallback listener)
	throws RequestException {
		if (null != listener) {
			// Nothing is sent while a listener is still registered under the current id, so
			// repeated listen calls don't stack requests.
			if (null == ObserverRegistry.getListener(listenerId)) {
				synchronized (listener) {
					// An active callback owned by a different driver is rejected, so one callback
					// can't serve two drivers at once.
					if (listener.isActive()
						&& listener.getOwner() != this) {
						throw new IllegalArgumentException(
						"one listener cannot be used to listen two drivers!");
					}
					listener.setOwner(this);
					listener.setActive(true);
				}

				// set data
				listenerId = ObserverRegistry.addListener(listener);
				Parcel parcel = Parcel.obtain();
				parcel.writeByteArray(name.getBytes());// byte[]
				parcel.writeInt(flag);
				parcel.writeInt(command);

				MasterClient.getInstance().registerListener(listener);
				try {
					// write to service
					MasterClient.getInstance().sendAsync(channel,parcel,listener);
				} catch (RequestException e) {
					// A failed send rolls back the registration and marks the callback inactive,
					// so it can be reused, before the error is rethrown.
					unregister();
					synchronized (listener) {
						listener.setActive(false);
					}
					throw e;
				} finally {
					parcel.recycle();
				}
			}
		}
	}

	static abstract class DriverCallback extends EventListener {

		private boolean active;

		EventDriver owner = null;

		public DriverCallback() {
		}

		protected abstract void onData(Parcel parcel);

		@Override
		protected final void onEvent(Parcel parcel) {
			EventDriver owner = this.owner;
			if (null != owner
					&& parcel.readString().equals(owner.name)) {
				synchronized (this) {
					setActive(false);
				}
				owner.unregister();
				onData(parcel);
			}
		}
		

		protected final void setOwner(EventDriver owner) {
			this.owner = owner;
		}

		public void setActive(boolean active) {
			this.active = active;
		}
		
		public void onServiceError() {
		}

		@Override
		public void onException() {
			onServiceError();
		}

		public boolean isActive() {
			return active;
		}

		public EventDriver getOwner() {
			return owner;
		}

		@Override
		public void onRelease() {
			synchronized (this) {
				setActive(false);
			}
		}

	}

}
