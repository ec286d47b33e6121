package com.atlassian.confluence.themes;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): the theme of each space, in memory. */
public class ThemeManager {
	protected Map<String, String> themes = new HashMap<String, String>();

	public String getSpaceThemeKey(String spaceKey) {
		return themes.get(spaceKey);
	}

	public void setSpaceTheme(String spaceKey, String themeKey) {
		themes.put(spaceKey, themeKey);
	}
}
