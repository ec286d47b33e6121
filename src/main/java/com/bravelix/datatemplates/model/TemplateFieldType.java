/*
 * Field types, each tied to the lowercase name used in settings and page markup. get finds a type
 * through a name map built from values() on first use.
 */
package com.bravelix.datatemplates.model;

import java.util.HashMap;
import java.util.Map;

public enum TemplateFieldType {
	DEFAULT("default"),
	SHORT("short"),
	MEDIUM("medium"),
	LONG("long"),
	TEXT ("text"),
	EMAIL ("email"),
	DATE ("date"),
	INTEGER ("integer"),
	DECIMAL ("decimal"),
	URL_PARAM ("url_param"),
	USER ("user"),
	GROUP ("group"),
	SPACE ("space"),
	PAGE ("page");

	private static Map<String, TemplateFieldType> types;
	private String name;

	/**
	 * Lookup built on first use.
	 */
	protected static synchronized Map<String, TemplateFieldType> getTypes() {
		// The method is synchronized, so concurrent first calls build the map only once.
		if (types == null) {
			types = new HashMap<String, TemplateFieldType>();
			for (TemplateFieldType fieldType : values()) {
				types.put(fieldType.getName(), fieldType);
			}
		}
		return types;
	}

	/**
	 * The match is case-sensitive through the HashMap, so "Text" or an unknown name returns null.
	 */
	public static TemplateFieldType get(String name) {
		return getTypes().get(name);
	}

	TemplateFieldType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
