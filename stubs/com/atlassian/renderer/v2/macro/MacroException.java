package com.atlassian.renderer.v2.macro;

/* Stand-in for the Confluence host (not the real product): a wiki-markup macro's failure. */
public class MacroException extends Exception {
	public MacroException(String message) {
		super(message);
	}
}
