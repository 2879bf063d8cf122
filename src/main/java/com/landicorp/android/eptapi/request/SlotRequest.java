/*
 * Holds a slot number and driver name for a slot request, defaulting the name to USERCARD.
 */
package com.landicorp.android.eptapi.request;

public class SlotRequest implements CardDriver {

	private int slot;
	private String name = null;

	public SlotRequest(int slot) {
		this(slot,"USERCARD");
	}
	
	public SlotRequest(int slot,String name) {
		this.name = name;
		this.slot = slot;
	}
	

}
