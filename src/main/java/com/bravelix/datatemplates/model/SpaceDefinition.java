/*
 * Carries the four strings that describe a space, set only by the constructor and read through
 * getters. The constructor takes nulls without any check, and the fields stay protected, so
 * subclasses can reach them.
 */
package com.bravelix.datatemplates.model;

/**
 * A space that settings describe: its name, key, description and space template.
 */
public class SpaceDefinition {
	protected String name;
	protected String key;
	protected String description;
	protected String spaceTemplate;

	public SpaceDefinition(String name, String key, String description, String spaceTemplate) {
		this.name = name;
		this.key = key;
		this.description = description;
		this.spaceTemplate = spaceTemplate;
	}

	public String getDescription() {
		return description;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getSpaceTemplate() {
		return spaceTemplate;
	}
}
