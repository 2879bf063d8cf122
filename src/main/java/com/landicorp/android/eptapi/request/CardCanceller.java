/*
 * Cancels a pending card operation by first removing its registered listener, then sending code
 * 516 through the shared service client.
 */
package com.landicorp.android.eptapi.request;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.ipc.MasterClient;

public class CardCanceller extends ListenerBase<Object> implements Handle {

	private String name;

	public CardCanceller(String name) {
		super(518, 529, name);
		this.name = name;

	}

	
	public void cancel() throws RequestException {
		unregister();
		MasterClient.getInstance().sendCode(516);
	}

	
}
