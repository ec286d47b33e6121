package com.atlassian.confluence.user;

import com.atlassian.user.User;

/* Stand-in for the Confluence host (not the real product): a user of the host. */
public class ConfluenceUser implements User {
	protected String name;

	public ConfluenceUser(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
