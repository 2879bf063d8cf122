/*
 * Holds the driver name for a card alias request, defaulting to USERCARD.
 */
package com.landicorp.android.eptapi.request;

public class CardAliasRequest implements CardDriver {

	private String name = null;

	public CardAliasRequest() {
		this("USERCARD");
	}
	
	public CardAliasRequest(String name) {
		this.name = name;
	}
	

}
