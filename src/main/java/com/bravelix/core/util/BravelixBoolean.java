/*
 * Turns a boolean into the text "true" or "false" through String.valueOf.
 */
package com.bravelix.core.util;

public class BravelixBoolean {

	public static String valueFromBoolean(boolean aBoolean) {
		return String.valueOf(aBoolean);
	}
}
