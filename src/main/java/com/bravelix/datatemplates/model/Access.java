/*
 * Named group of access permissions, pairing a name with the user, group and anonymous permission
 * entries it holds.
 */
package com.bravelix.datatemplates.model;

import java.util.List;

public class Access {
	protected String name;
	protected List<AccessPermission> permissions;

	public Access(String name, List<AccessPermission> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public List<AccessPermission> getPermissions() {
		return permissions;
	}

	public String getName() {
		return name;
	}
}
