package com.atlassian.confluence.security;

import com.atlassian.user.User;

import java.util.HashSet;
import java.util.Set;

/* Stand-in for the Confluence host (not the real product): which user may download which temporary file. */
public class GateKeeper {
	protected Set<String> keys = new HashSet<String>();

	public void addKey(String path, User user) {
		keys.add(path + "|" + (user == null ? null : user.getName()));
	}

	public boolean isAccessPermitted(String path, User user) {
		return keys.contains(path + "|" + (user == null ? null : user.getName()));
	}
}
