/*
 * Membership is stored as user names in one list per group name, and createGroup must create that
 * list before addMembership can use it.
 */
package com.atlassian.user;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): groups and their members, in memory. */
public class GroupManager {
	protected Map<String, Group> groups = new LinkedHashMap<String, Group>();
	protected Map<String, List<String>> members = new LinkedHashMap<String, List<String>>();

	public void addMembership(Group group, User user) {
		if (!hasMembership(group, user)) {
			members.get(group.getName()).add(user.getName());
		}
	}

	public Group createGroup(String name) {
		Group group = new Group(name);
		groups.put(name, group);
		members.put(name, new ArrayList<String>());
		return group;
	}

	public Group getGroup(String name) throws EntityException {
		return groups.get(name);
	}

	public List<String> getMemberNames(Group group) throws EntityException {
		return new ArrayList<String>(members.get(group.getName()));
	}

	public boolean hasMembership(Group group, User user) {
		return group != null && user != null && members.containsKey(group.getName())
				&& members.get(group.getName()).contains(user.getName());
	}
}
