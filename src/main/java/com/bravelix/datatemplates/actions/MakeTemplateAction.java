/*
 * Two action entry points that load the template page by templatePageId and either turn it into a
 * template or undo that, both returning SUCCESS.
 */
package com.bravelix.datatemplates.actions;

import com.bravelix.datatemplates.model.TemplatePage;

public class MakeTemplateAction extends DataTemplatesActionSupport {

	// ACTION

	@Override
	public String execute() throws Exception {
		TemplatePage template = TemplatePage.get(getTemplatePageId());
		template.makeTemplate();
		return SUCCESS;
	}

	// ACTION

	public String unmakeTemplate() throws Exception {
		TemplatePage template = TemplatePage.get(getTemplatePageId());
		template.unmakeTemplate();
		return SUCCESS;
	}
}
