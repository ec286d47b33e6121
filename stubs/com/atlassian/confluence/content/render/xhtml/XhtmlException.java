package com.atlassian.confluence.content.render.xhtml;

/* Stand-in for the Confluence host (not the real product): storage-format markup that can't be read. */
public class XhtmlException extends Exception {
	public XhtmlException(String message) {
		super(message);
	}
}
