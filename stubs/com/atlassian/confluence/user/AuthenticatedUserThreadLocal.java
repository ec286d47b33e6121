package com.atlassian.confluence.user;

/* Stand-in for the Confluence host (not the real product): the user logged in on this thread; null for anonymous. */
public class AuthenticatedUserThreadLocal {
	private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<ConfluenceUser>();

	public static ConfluenceUser get() {
		return USER.get();
	}

	public static void set(ConfluenceUser user) {
		USER.set(user);
	}
}
