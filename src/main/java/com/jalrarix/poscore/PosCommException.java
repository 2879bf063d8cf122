package com.jalrarix.poscore;

import java.io.IOException;

/**
 * The link to the cashier service failed or carried something unreadable (packet code -5).
 */
public class PosCommException extends IOException {
	public PosCommException(String message) {
		super(message);
	}
}
