package com.jalrarix.poscore;

/**
 * A task the cashier service refused or failed, with its code and arguments as they travel in a
 * packet (see PosPacket).
 */
public class PosTaskException extends Exception {
	public int code;
	public Object[] args;

	public PosTaskException(int code, Object[] args) {
		super(args != null && args.length > 0 && args[0] != null ? args[0].toString() : "POS任务错误:" + code);
		this.code = code;
		this.args = args;
	}
}
