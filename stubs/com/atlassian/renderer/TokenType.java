package com.atlassian.renderer;

/* Stand-in for the Confluence host (not the real product): how a macro's output sits in the page. */
public enum TokenType {
	INLINE, INLINE_BLOCK, BLOCK
}
