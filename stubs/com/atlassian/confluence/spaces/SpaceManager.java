package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.spring.container.ContainerManager;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): the spaces, in memory. */
public class SpaceManager {
	protected Map<String, Space> spaces = new LinkedHashMap<String, Space>();

	/** A new space with its home page, where only the creator has permissions. */
	public Space createPrivateSpace(String key, String name, String description, ConfluenceUser creator) {
		// Publishes no space-created event, unlike Confluence, which announces each new space to
		// listeners.
		Space space = new Space(key, name, description);
		spaces.put(key, space);
		Page home = new Page();
		home.setSpace(space);
		home.setCreator(creator);
		home.setTitle(((I18NBean) ContainerManager.getComponent("i18NBean")).getText("default.space.homepage.title",
				new Object[] { name }));
		space.setHomePage(home);
		SpacePermissionManager permissions = (SpacePermissionManager) ContainerManager.getComponent("spacePermissionManager");
		for (String type : SpacePermission.GENERIC_SPACE_PERMISSIONS) {
			permissions.savePermission(new SpacePermission(type, space, null, creator));
		}
		((PageManager) ContainerManager.getComponent("pageManager")).saveContentEntity(home);
		return space;
	}

	public Space getSpace(String key) {
		return key == null ? null : spaces.get(key);
	}
}
