/*
 * Holds the driver name for a card label request, defaulting to USERCARD.
 */
package com.landicorp.android.eptapi.request;

public class CardLabelRequest implements CardDriver {

	private String name = null;

	public CardLabelRequest() {
		this("USERCARD");
	}
	
	public CardLabelRequest(String name) {
		this.name = name;
	}
	

}
