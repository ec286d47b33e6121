/*
 * Builds ids from the current millisecond time modulo a fixed number, optionally prefixed by root.
 */
package com.bravelix.core.util;

import java.util.Date;

public class SafeId {
	static protected long lastSafeId = 0;

	protected static long getLastSafeId() {
		return lastSafeId;
	}

	public static synchronized String safeId() {
		return safeId("");
	}

	public static synchronized String safeId(String root) {
		long safeId = new Date().getTime() % 1471228928;
		// Waits a millisecond at a time until the value differs from the last id returned; the
		// class lock serializes callers.
		while (safeId == getLastSafeId()) {
			// delay a millisecond
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
			safeId = new Date().getTime() % 1471228928;
		}
		setLastSafeId(safeId);
		return root + String.valueOf(safeId);
	}

	protected static void setLastSafeId(long safeId) {
		lastSafeId = safeId;
	}
}
