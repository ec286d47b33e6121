package com.atlassian.user;

/* Stand-in for the Confluence host (not the real product): a group of users. */
public class Group {
	protected String name;

	public Group(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
