package com.jalrarix.poscore.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Session ids: positive, different for every session of this process.
 */
public class IdGenerator {
	private static final AtomicInteger next = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFFF));

	public static int newId() {
		return next.incrementAndGet() & 0x7FFFFFFF;
	}
}
