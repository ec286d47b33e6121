package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Arrays;
import java.util.List;

/* Stand-in for the Confluence host (not the real product): one permission in a space (or global, with no space) for a group, a user or anonymous users. */
public class SpacePermission {
	public static final String CREATE_SPACE = "CREATESPACE";
	public static final String ADMINISTER_CONFLUENCE = "ADMINISTRATECONFLUENCE";
	public static final String VIEW_SPACE = "VIEWSPACE";
	public static final List<String> GENERIC_SPACE_PERMISSIONS = Arrays.asList(VIEW_SPACE, "EDITSPACE",
			"EXPORTSPACE", "SETSPACEPERMISSIONS", "REMOVEOWNCONTENT", "REMOVEPAGE", "EDITBLOG", "REMOVEBLOG",
			"COMMENT", "REMOVECOMMENT", "CREATEATTACHMENT", "REMOVEATTACHMENT", "REMOVEMAIL", "EXPORTPAGE");

	protected String type;
	protected Space space;
	protected String group;
	protected ConfluenceUser user;

	/** With neither group nor user it is for anonymous users. */
	public SpacePermission(String type, Space space, String group, ConfluenceUser user) {
		this.type = type;
		this.space = space;
		this.group = group;
		this.user = user;
	}

	public String getGroup() {
		return group;
	}

	public Space getSpace() {
		return space;
	}

	public String getType() {
		return type;
	}

	public ConfluenceUser getUser() {
		return user;
	}

	public boolean isAnonymousPermission() {
		return group == null && user == null;
	}

	public boolean equals(Object other) {
		return other instanceof SpacePermission && toString().equals(other.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return type + "/" + (space == null ? "" : space.getKey()) + "/" + group + "/" + user;
	}
}
