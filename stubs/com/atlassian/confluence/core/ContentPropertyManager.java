package com.atlassian.confluence.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): strings stored on content or a space under a key, in memory. */
public class ContentPropertyManager {
	/**
	 * Any owner works here; Confluence accepts content only.
	 */
	protected Map<Object, Map<String, String>> properties = new IdentityHashMap<Object, Map<String, String>>();

	public String getTextProperty(Object owner, String key) {
		Map<String, String> values = properties.get(owner);
		return values == null ? null : values.get(key);
	}

	/** A null value removes the key. */
	public void setTextProperty(Object owner, String key, String value) {
		if (!properties.containsKey(owner)) {
			properties.put(owner, new HashMap<String, String>());
		}
		if (value == null) {
			properties.get(owner).remove(key);
		} else {
			properties.get(owner).put(key, value);
		}
	}
}
