package com.atlassian.confluence.user;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): the users, in memory. */
public class UserAccessor {
	protected Map<String, ConfluenceUser> users = new LinkedHashMap<String, ConfluenceUser>();

	public ConfluenceUser createUser(String name) {
		ConfluenceUser user = new ConfluenceUser(name);
		users.put(name, user);
		return user;
	}

	public ConfluenceUser getUserByName(String name) {
		return name == null ? null : users.get(name);
	}
}
