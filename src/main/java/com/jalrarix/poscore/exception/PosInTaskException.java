package com.jalrarix.poscore.exception;

import com.jalrarix.poscore.PosTaskException;

/**
 * The client is already running a task.
 */
public class PosInTaskException extends PosTaskException {
	public PosInTaskException() {
		super(-10, new Object[]{"POS正在处理其他任务"});
	}
}
