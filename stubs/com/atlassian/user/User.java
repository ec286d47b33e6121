package com.atlassian.user;

/* Stand-in for the Confluence host (not the real product): a user. */
public interface User {
	String getName();
}
