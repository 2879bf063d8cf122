package com.jalrarix.poscore.exception;

import com.jalrarix.poscore.PosTaskException;

/**
 * The cashier service has no such task (packet code -8).
 */
public class PosTaskNotImplementedException extends PosTaskException {
	public PosTaskNotImplementedException(String message) {
		super(-8, new Object[]{message});
	}
}
