/*
 * Holds the driver name for a card name request, defaulting to USERCARD.
 */
package com.landicorp.android.eptapi.request;

public class CardNameRequest implements CardDriver {

	private String name = null;

	public CardNameRequest() {
		this("USERCARD");
	}
	
	public CardNameRequest(String name) {
		this.name = name;
	}
	

}
