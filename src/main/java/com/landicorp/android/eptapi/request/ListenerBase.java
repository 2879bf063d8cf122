/*
 * Stores a listener's type, timeout and name, plus a registry handle. unregister removes the
 * listener stored under that handle and, if one was found, detaches it from the service client.
 */
package com.landicorp.android.eptapi.request;

import com.landicorp.android.eptapi.base.EventListener;
import com.landicorp.android.eptapi.ipc.MasterClient;
import com.landicorp.android.eptapi.ipc.ObserverRegistry;

public abstract class ListenerBase<T> {
	
	private int type = 0;

	private int timeout = 0;

	private String name = null;

	protected ListenerBase(int type,int timeout,String name) {
		this.type = type;
		this.timeout = timeout;
		this.name = name;
	}
	
	private int handle = 0;
	
	protected synchronized void unregister(){
		EventListener listener = ObserverRegistry.removeListener(handle);
		if(null != listener){
			MasterClient.getInstance().unregisterListener(listener);
		}
	}
	
}
