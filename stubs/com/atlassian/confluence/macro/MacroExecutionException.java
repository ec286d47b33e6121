package com.atlassian.confluence.macro;

/* Stand-in for the Confluence host (not the real product): a macro's failure. */
public class MacroExecutionException extends Exception {
	public MacroExecutionException(String message) {
		super(message);
	}
}
