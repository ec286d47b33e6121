package com.bravelix.core.macros;

/**
 * A macro that takes no body.
 */
abstract public class BravelixNoBodyMacro extends BravelixBaseMacro {

	/**
	 * Both overrides must agree: no body means body type NONE.
	 */
	@Override
	public boolean hasBody() {
		return false;
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.NONE;
	}
}
