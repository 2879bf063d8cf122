/*
 * Holds a slot number and driver name for a slot card request, defaulting the name to USERCARD.
 */
package com.landicorp.android.eptapi.request;

public class SlotCardRequest implements CardDriver {

	private int slot;
	private String name = null;

	public SlotCardRequest(int slot) {
		this(slot,"USERCARD");
	}
	
	public SlotCardRequest(int slot,String name) {
		this.name = name;
		this.slot = slot;
	}
	

}
