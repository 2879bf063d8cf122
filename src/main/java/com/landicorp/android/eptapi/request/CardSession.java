/*
 * Listens for card data on a named driver: the constructor builds an EventDriver with 773, 776 and
 * 774 passed as channel, timeout and mode, and listen hands the callback to it.
 */
package com.landicorp.android.eptapi.request;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;

public class CardSession  extends ListenerBase<Object> implements CardDriver {

	private String name = null;

	private EventDriver driver = null;

	
	public CardSession(){
		this("USERCARD");
	}
	
	public CardSession(String name) {
		super(775, 777, name);
		this.name = name;
		driver = new EventDriver(name, 773, 776, 774);
	}

	public void listen(SessionCallback callback)
	throws RequestException {
		driver.listen(callback);
	}


	public static abstract class SessionCallback extends EventDriver.DriverCallback {
		
		public abstract void onResult(int result);

		public abstract void onData(int type,byte[] trackInfo);

		@Override
		protected final void onData(Parcel parcel) {
			
			// A leading status of 0 marks a data reply, followed by an int type and a byte array;
			// any other status goes to onResult and nothing further is read.
			int retCode = 0;
			retCode = parcel.readInt();
			if (retCode == 0) {
				int t = 0;
				byte[] trackE = null;
				t = parcel.readInt();
				trackE = parcel.createByteArray();
				onData(t,trackE);
			} else {
				onResult(retCode);
			}
		}

		@Override
		public final int getKey() {
			return 1027;
		}
	}

}
