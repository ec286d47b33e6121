package com.bravelix.datatemplates.actions;

import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.datatemplates.model.SpaceDefinition;
import com.bravelix.datatemplates.model.SpaceDefinitionSettings;

import java.util.List;
import java.util.Map;

/**
 * This action shows all known space definitions.
 */
@SuppressWarnings("serial")
public class ViewSpaceDefinitionsAction extends DataTemplatesActionSupport
{
	// ---------------------------------------------------------------
	// Actions
	// ---------------------------------------------------------------

	/**
	 * This action shows all known space definitions.
	 */
	public String execute() throws Exception
	{
		return SUCCESS;
	}

	// ---------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------

	/**
	 * This method returns all known space definitions.
	 * 
	 * @return all known space definitions
	 */
	public Map<String, SpaceDefinition> getSpaceDefinitions()
	{
		return SpaceDefinitionSettings.getSpaceDefinitions();
	}

	/**
	 * This method returns the keys of {@link #getSpaceDefinitions()} sorted by
	 * the names of their space definitions.
	 * 
	 * @return sorted keys
	 */
	public List<String> getSpaceKeysSortedByName()
	{
		// Space keys are mapped to definition names so they can be ordered by name rather than by
		// key.
		BravelixMap<String, String> map = new BravelixMap<String, String>();
		for (String spaceKey : getSpaceDefinitions().keySet())
		{
			// getSpaceDefinitions() is called again for every key; the settings must return the
			// same map each time for the lookup to match.
			SpaceDefinition spaceDefinition = getSpaceDefinitions().get(spaceKey);
			map.put(spaceKey, spaceDefinition.getName());
		}
		// The keys come back ordered by their definition names.
		return map.getKeysSortedByValues();
	}

	// ---------------------------------------------------------------
	// Validations
	// ---------------------------------------------------------------

	public void validate()
	{
		super.validate();
		// Only Confluence administrators may view space definitions.
		if (!Confluence.isConfluenceAdministrator())
			addActionError(getText("com.bravelix.datatemplates.insufficient.permissions"));
	}
}
