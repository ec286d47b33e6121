package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Confluence host (not the real product): space and global permissions, in memory. */
public class SpacePermissionManager {
	protected List<SpacePermission> permissions = new ArrayList<SpacePermission>();

	/** The permissions of a space; the global ones for null. */
	public List<SpacePermission> getPermissions(Space space) {
		List<SpacePermission> result = new ArrayList<SpacePermission>();
		for (SpacePermission permission : permissions) {
			if (permission.getSpace() == space) {
				result.add(permission);
			}
		}
		return result;
	}

	/** Granted to the user, to a group of the user's or to anonymous users. */
	public boolean hasPermission(String type, Space space, User user) {
		GroupManager groupManager = (GroupManager) ContainerManager.getComponent("groupManager");
		for (SpacePermission permission : getPermissions(space)) {
			try {
				if (permission.getType().equals(type) && (permission.isAnonymousPermission()
						|| (user != null && permission.getUser() != null && user.getName().equals(permission.getUser().getName()))
						|| (permission.getGroup() != null
								&& groupManager.hasMembership(groupManager.getGroup(permission.getGroup()), user)))) {
					return true;
				}
			} catch (EntityException ex) {
				// an unknown group grants nothing
			}
		}
		return false;
	}

	public void savePermission(SpacePermission permission) {
		if (!permissions.contains(permission)) {
			permissions.add(permission);
		}
	}
}
