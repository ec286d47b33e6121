package com.atlassian.spring.container;

import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.event.EventManager;
import com.atlassian.sal.api.features.DarkFeatureManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.GroupManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): the host's components by name, all in memory. */
public class ContainerManager {
	private static Map<String, Object> components;

	/**
	 * Builds the in-memory host on first lookup; an unknown name gives null here, unlike
	 * Confluence's Spring-backed container, which throws.
	 */
	public static synchronized Object getComponent(String name) {
		if (components == null) {
			reset();
		}
		return components.get(name);
	}

	public static synchronized Collection<Object> getComponents() {
		getComponent("eventManager");
		return new ArrayList<Object>(components.values());
	}

	/** A new, empty host. */
	public static synchronized void reset() {
		components = new LinkedHashMap<String, Object>();
		components.put("eventManager", new EventManager());
		components.put("pageManager", new PageManager());
		components.put("spaceManager", new SpaceManager());
		components.put("labelManager", new LabelManager());
		components.put("contentPropertyManager", new ContentPropertyManager());
		components.put("spacePermissionManager", new SpacePermissionManager());
		components.put("userAccessor", new UserAccessor());
		components.put("groupManager", new GroupManager());
		components.put("settingsManager", new SettingsManager());
		components.put("bootstrapManager", new BootstrapManager());
		components.put("gateKeeper", new GateKeeper());
		components.put("i18NBean", new I18NBean());
		components.put("attachmentManager", new AttachmentManager());
		components.put("themeManager", new ThemeManager());
		components.put("darkFeatureManager", new DarkFeatureManager());
		components.put("pluginLicenseManager", new PluginLicenseManager());
		components.put("velocityContextItems", new HashMap<String, Object>());
	}
}
