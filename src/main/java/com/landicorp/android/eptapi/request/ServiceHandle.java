/*
 * Pairs a driver name with the shared service client instance fetched at construction.
 */
package com.landicorp.android.eptapi.request;

import com.landicorp.android.eptapi.ipc.MasterClient;

public class ServiceHandle implements Handle {

	private MasterClient service = MasterClient.getInstance();

	private String name = null;

	public ServiceHandle(String name) {
		this.name = name;
	}
}
