/*
 * Action that only returns SUCCESS and exposes the space templates from SpaceTemplateSettings to
 * its view as an ordered map.
 */
package com.bravelix.datatemplates.actions;

import com.bravelix.core.util.BravelixOrderedMap;
import com.bravelix.datatemplates.model.SpaceTemplate;
import com.bravelix.datatemplates.model.SpaceTemplateSettings;

public class ChooseTemplateAction extends DataTemplatesActionSupport {

	@Override
	public String execute() throws Exception {
		return SUCCESS;
	}

	public BravelixOrderedMap<String, SpaceTemplate> getSpaceTemplates() {
		return SpaceTemplateSettings.getSpaceTemplates();
	}
}
