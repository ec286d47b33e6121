package com.atlassian.confluence.json.parser;

/* Stand-in for the Confluence host (not the real product): JSON that can't be read. */
public class JSONException extends Exception {
	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
