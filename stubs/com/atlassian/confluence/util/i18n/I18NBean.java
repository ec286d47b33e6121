package com.atlassian.confluence.util.i18n;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/* Stand-in for the Confluence host (not the real product): texts of the host and of the loaded plugins' i18n bundles. */
public class I18NBean {
	protected List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

	public I18NBean() {
		bundles.add(new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] { { "default.space.homepage.title", "{0} Home" } };
			}
		});
	}

	public void addBundle(ResourceBundle bundle) {
		bundles.add(bundle);
	}

	public String getText(String key) {
		return getText(key, new Object[0]);
	}

	/** A key with no text gives the key itself. */
	public String getText(String key, Object[] args) {
		if (key == null) {
			return null;
		}
		for (ResourceBundle bundle : bundles) {
			try {
				return MessageFormat.format(bundle.getString(key), args);
			} catch (MissingResourceException ex) {
				// try the next bundle
			}
		}
		return key;
	}
}
