/*
 * One access entry: a type (user, group or anonymous), the name it applies to, and the permissions
 * granted. The type is matched without regard to case. getGroup and getUser look up the named
 * principal only when the type fits and return null otherwise.
 */
package com.bravelix.datatemplates.model;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.Group;
import com.bravelix.core.confluence.Confluence;

import java.util.List;

public class AccessPermission {
	public static final String USER = "user";
	public static final String GROUP = "group";
	public static final String ANONYMOUS = "anonymous";
	public static final String ALL = "ALL";

	protected String type;
	protected String userOrGroup;
	protected List<String> permissions;

	public AccessPermission(String type, String userOrGroup,
			List<String> permissions) {
		this.type = type;
		this.userOrGroup = userOrGroup;
		setPermissions(permissions);
	}

	public Group getGroup() {
		return isGroupPermission() ? Confluence.getGroup(getUserOrGroup()) : null;
	}

	public ConfluenceUser getUser() {
		return isUserPermission() ? Confluence.getConfluenceUser(getUserOrGroup())
				: null;
	}

	public boolean isGroupPermission() {
		return GROUP.equalsIgnoreCase(getType());
	}

	public boolean isUserPermission() {
		return USER.equalsIgnoreCase(getType());
	}

	public boolean isAnonymousPermission() {
		return ANONYMOUS.equalsIgnoreCase(getType());
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getType() {
		return type;
	}

	public String getUserOrGroup() {
		return userOrGroup;
	}

	protected void setPermissions(List<String> permissions) {
		// A list holding exactly the single entry ALL, matched with case, is replaced by
		// Confluence.allSpacePermissions(). For example, ["ALL", "X"] is kept as given. The list
		// must not be null, because size() is called on it.
		if (permissions.size() == 1 && permissions.get(0).equals(ALL)) {
			this.permissions = Confluence.allSpacePermissions();
		}
		else {
			this.permissions = permissions;
		}
	}
}
