package com.jalrarix.poscore.exception;

import com.jalrarix.poscore.PosTaskException;

/**
 * A task error told as a message, with an optional detail (packet code -12).
 */
public class PosTaskInfoException extends PosTaskException {
	public PosTaskInfoException(String message) {
		this(message, null);
	}

	public PosTaskInfoException(String message, String detail) {
		super(-12, new Object[]{message, detail});
	}
}
