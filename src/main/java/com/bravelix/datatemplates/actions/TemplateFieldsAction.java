/*
 * Looks up one space template by the load-context string that the request sets and exposes that
 * template's fields for the view. execute does no work of its own, so the getters hold the logic.
 * getSpaceTemplateFields builds on getSpaceTemplate, and both read the map in
 * SpaceTemplateSettings again on every call.
 */
package com.bravelix.datatemplates.actions;

import com.bravelix.core.util.BravelixOrderedMap;
import com.bravelix.datatemplates.model.SpaceTemplate;
import com.bravelix.datatemplates.model.SpaceTemplateSettings;
import com.bravelix.datatemplates.model.TemplateField;

@SuppressWarnings("serial")
public class TemplateFieldsAction extends DataTemplatesActionSupport
{
	// ---------------------------------------------------------------
	// Members
	// ---------------------------------------------------------------

	/**
	 * <p>
	 * Description: the load context
	 * </p>
	 * <p>
	 * MemberRequired: required
	 * </p>
	 * <p>
	 * Getter: {@link #getLoadContext()}
	 * </p>
	 * <p>
	 * Setter: {@link #setLoadContext(String)}
	 * </p>
	 */
	protected String loadContext;

	// ---------------------------------------------------------------
	// Getters/Setters
	// ---------------------------------------------------------------

	public String getLoadContext()
	{
		return loadContext;
	}

	public void setLoadContext(String loadContext)
	{
		this.loadContext = loadContext;
	}

	// ---------------------------------------------------------------
	// Actions
	// ---------------------------------------------------------------

	public String execute() throws Exception
	{
		return SUCCESS;
	}

	// ---------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------

	public SpaceTemplate getSpaceTemplate()
	{
		// The load context is used directly as the map key, so a context with no matching entry
		// yields null.
		return SpaceTemplateSettings.getSpaceTemplates().get(getLoadContext());
	}

	public BravelixOrderedMap<String, TemplateField> getSpaceTemplateFields()
	{
		SpaceTemplate spaceTemplate = getSpaceTemplate();
		// Null passes straight through when no template matches, so callers must handle a null
		// field map as well as an empty one.
		return spaceTemplate == null ? null : spaceTemplate.getAllTemplateFields();
	}
}
