/*
 * Holds one space template's settings and derives its full list of fields. getAllTemplateFields
 * merges the fields named in the settings with the fields found on every page of the template
 * space. Settings fields win when both share an id, and the merged map is cached on first call
 * under this object's lock. The template space and its home page are looked up through Confluence
 * again on each call, so they follow the live space.
 */
package com.bravelix.datatemplates.model;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixOrderedMap;

import java.util.ArrayList;
import java.util.List;

public class SpaceTemplate {
	public SpaceTemplate(String name, String description, List<String> spaceCategories, String templateSpaceKey,
			String spaceKey, String spaceName, String spaceDescription, List<TemplateField> templateFieldsFromSpaceTemplate,
			List<Access> accesses) {
		this.name = name;
		this.description = description;
		this.spaceCategories = spaceCategories;
		this.templateSpaceKey = templateSpaceKey;
		this.spaceKey = spaceKey;
		this.spaceName = spaceName;
		this.spaceDescription = spaceDescription;
		this.templateFieldsFromSpaceTemplate = templateFieldsFromSpaceTemplate;
		this.accesses = accesses;
	}

	protected String name;
	protected String description;
	protected List<String> spaceCategories;
	protected String templateSpaceKey;
	protected String spaceKey;
	protected String spaceName;
	protected String spaceDescription;
	protected List<Access> accesses;
	protected List<TemplateField> templateFieldsFromSpaceTemplate;
	protected BravelixOrderedMap<String, TemplateField> allTemplateFields;

	public List<Access> getAccesses() {
		return accesses;
	}

	/**
	 * Settings fields go in first with put, so on a duplicate id putIfAbsent keeps the settings
	 * copy. For example, a "budget" field in the settings and one on a page leave only the
	 * settings one. Once built, the cache is never rebuilt, so later edits to the template space
	 * pages need a new instance to show up.
	 */
	public synchronized BravelixOrderedMap<String, TemplateField> getAllTemplateFields() {
		if (allTemplateFields == null) {
			BravelixOrderedMap<String, TemplateField> fields = new BravelixOrderedMap<String, TemplateField>();
			for (TemplateField field : getTemplateFieldsFromSpaceTemplate()) {
				fields.put(field.getId(), field);
			}
			for (TemplateField field : getTemplateFieldsFromTemplateSpacePages()) {
				fields.putIfAbsent(field.getId(), field);
			}
			allTemplateFields = fields;
		}
		return allTemplateFields;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The title is read from the template space's current home page on every call, not stored.
	 */
	public String getHomePageTitleTemplate() {
		return Confluence.getSpaceHomePage(getTemplateSpace()).getTitle();
	}

	public String getName() {
		return name;
	}

	public List<String> getSpaceCategories() {
		return spaceCategories;
	}

	public String getSpaceDescription() {
		return spaceDescription;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public String getSpaceName() {
		return spaceName;
	}

	/**
	 * A null list is replaced by an empty one and stored, so getAllTemplateFields and other
	 * callers can iterate without a null check.
	 */
	public List<TemplateField> getTemplateFieldsFromSpaceTemplate() {
		if (templateFieldsFromSpaceTemplate == null) {
			templateFieldsFromSpaceTemplate = new ArrayList<TemplateField>();
		}
		return templateFieldsFromSpaceTemplate;
	}

	/**
	 * Each page's fields are appended in page order. Fields that share an id across pages all stay
	 * in this list; getAllTemplateFields then keeps the first one.
	 */
	protected List<TemplateField> getTemplateFieldsFromTemplateSpacePages() {
		List<TemplateField> fields = new ArrayList<TemplateField>();
		for (Page page : Confluence.getAllPages(getTemplateSpace())) {
			fields.addAll(TemplatePage.get(page).getFields());
		}
		return fields;
	}

	public Space getTemplateSpace() {
		return Confluence.getSpace(getTemplateSpaceKey());
	}

	public String getTemplateSpaceKey() {
		return templateSpaceKey;
	}
}
