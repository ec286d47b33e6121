/*
 * Gives a read-only view of the stored space template settings. Each getter forwards to
 * SpaceTemplateSettings, and three helpers turn one template's accesses, categories and fields
 * into comma-separated text for display. execute does nothing.
 */
package com.bravelix.datatemplates.actions;

import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixOrderedMap;
import com.bravelix.datatemplates.model.Access;
import com.bravelix.datatemplates.model.SpaceTemplate;
import com.bravelix.datatemplates.model.SpaceTemplateSettings;
import com.bravelix.datatemplates.model.TemplateField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This action shows all known space templates.
 */
@SuppressWarnings("serial")
public class ViewSpaceTemplatesAction extends DataTemplatesActionSupport
{
	public String execute() throws Exception
	{
		return SUCCESS;
	}

	public Map<String, Access> getAccesses()
	{
		return SpaceTemplateSettings.getAccesses();
	}

	public Map<String, SpaceTemplate> getSpaceTemplates()
	{
		return SpaceTemplateSettings.getSpaceTemplates();
	}

	public BravelixOrderedMap<String, TemplateField> getTemplateFields()
	{
		return SpaceTemplateSettings.getTemplateFields();
	}

	public List<String> getPageMetadata()
	{
		return SpaceTemplateSettings.getPageMetadata();
	}

	public List<String> getSpaceMetadata()
	{
		return SpaceTemplateSettings.getSpaceMetadata();
	}

	public List<String> getCreateSpaceGroups()
	{
		return SpaceTemplateSettings.getCreateSpaceGroups();
	}

	public boolean hasSpaceTemplateSettings()
	{
		// The check short-circuits at the first non-empty collection, so it is false only when all
		// six collections are empty.
		return !getSpaceTemplates().isEmpty() || !getTemplateFields().isEmpty()
			|| !getAccesses().isEmpty() || !getPageMetadata().isEmpty()
			|| !getSpaceMetadata().isEmpty() || !getCreateSpaceGroups().isEmpty();
	}

	public String sortedAccessNames(SpaceTemplate spaceTemplate)
	{
		List<String> accessNames = new ArrayList<String>();
		for (Access access : spaceTemplate.getAccesses())
			accessNames.add(access.getName());
		// Names sort in natural String order, so "Write" and "Read" are joined as "Read, Write".
		Collections.sort(accessNames);
		return new BravelixList<String>(accessNames).join(", ");
	}

	public String sortedCategoryNames(SpaceTemplate spaceTemplate)
	{
		// Copying into a new list lets the sort run without reordering the template's own category
		// collection.
		List<String> categoryNames = new ArrayList<String>(spaceTemplate
			.getSpaceCategories());
		Collections.sort(categoryNames);
		return new BravelixList<String>(categoryNames).join(", ");
	}

	public String fieldIds(SpaceTemplate spaceTemplate)
	{
		BravelixList<String> fieldIds = new BravelixList<String>();
		// Field ids keep the order in which the template returns them and, unlike the two helpers
		// above, are not sorted.
		for (TemplateField templateField : spaceTemplate
			.getTemplateFieldsFromSpaceTemplate())
		{
			fieldIds.add(templateField.getId());
		}
		return fieldIds.join(", ");
	}

	public void validate()
	{
		super.validate();
		// A permission error is recorded for anyone who is not a Confluence administrator.
		if (!Confluence.isConfluenceAdministrator())
			addActionError(getText("com.bravelix.datatemplates.insufficient.permissions"));
	}
}
