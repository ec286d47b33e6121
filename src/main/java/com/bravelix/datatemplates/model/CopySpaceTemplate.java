/*
 * Space template for copying an existing space. The constructor passes SpaceTemplate the reserved
 * name @copy-space, the source and target space details and empty lists. It takes its access list
 * from the source space's explicit permissions. getHomePageTitleTemplate builds a localized
 * default home page title from the new space name.
 */
package com.bravelix.datatemplates.model;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.Group;
import com.bravelix.core.confluence.Confluence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CopySpaceTemplate extends SpaceTemplate {
	public static final String COPY_SPACE_TEMPLATE_NAME = "@copy-space";
	
	public CopySpaceTemplate(String fromSpaceKey, String spaceName,
			String spaceKey, String spaceDescription) {
		super(COPY_SPACE_TEMPLATE_NAME, null, new ArrayList<String>(),
				fromSpaceKey, spaceKey, spaceName, spaceDescription,
				new ArrayList<TemplateField>(), getAccessList(fromSpaceKey));
	}

	public static boolean isCopySpace(String templateName) {
		return COPY_SPACE_TEMPLATE_NAME.equalsIgnoreCase(templateName);
	}
	
	public static List<Access> getAccessList(String fromSpaceKey) {
		Space fromSpace = Confluence.getSpace(fromSpaceKey);
		List<AccessPermission> accessPermissions =
				new ArrayList<AccessPermission>();
		Collection<Group> groups =
				Confluence.getGroupsWithSpacePermissions(fromSpaceKey);
		for (Group group : groups) {
			AccessPermission accessPermission =
					new AccessPermission(AccessPermission.GROUP, group.getName(),
							Confluence.getExplicitSpacePermissionsForGroup(fromSpace, group));
			accessPermissions.add(accessPermission);
		}
		Collection<ConfluenceUser> users =
				Confluence.getUsersWithSpacePermissions(fromSpaceKey);
		for (ConfluenceUser user : users) {
			AccessPermission accessPermission =
					new AccessPermission(AccessPermission.USER, user.getName(),
							Confluence.getExplicitSpacePermissionsForUser(fromSpace, user));
			accessPermissions.add(accessPermission);
		}
		List<String> anonymousUserPermissions =
				Confluence.getExplicitSpacePermissionsForAnonymousUsers(fromSpace);
		if (!anonymousUserPermissions.isEmpty()) {
			AccessPermission accessPermission =
			new AccessPermission(AccessPermission.ANONYMOUS, null,
					anonymousUserPermissions);
			accessPermissions.add(accessPermission);
		}
		
		Access access = new Access(COPY_SPACE_TEMPLATE_NAME, accessPermissions);
		List<Access> accessList = new ArrayList<Access>();
		accessList.add(access);
		return accessList;
	}

	@Override
	public String getHomePageTitleTemplate() {
		return Confluence.getText("default.space.homepage.title", new Object[] { getSpaceName() });
	}
}
