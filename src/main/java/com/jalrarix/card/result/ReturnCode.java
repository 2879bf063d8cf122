package com.jalrarix.card.result;

/**
 * A result code of the cashier service with its text.
 */
public class ReturnCode {
	private final String code;
	private final String info;

	public ReturnCode(String code, String info) {
		this.code = code;
		this.info = info;
	}

	public String getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}
}
