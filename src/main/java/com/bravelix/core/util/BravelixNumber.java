package com.bravelix.core.util;

public class BravelixNumber {

	/**
	 * @return the number in aString; 0 when it holds none
	 */
	public static long longValue(String aString) {
		try {
			// Surrounding whitespace is trimmed. Null, blank, decimal and overflowing input all
			// give 0.
			return Long.parseLong(aString.trim());
		} catch (RuntimeException ex) {
			return 0;
		}
	}
}
