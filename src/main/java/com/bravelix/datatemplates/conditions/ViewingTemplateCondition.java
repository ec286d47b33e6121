/*
 * Web-item condition that shows its item only while the page in the web interface context is one
 * TemplatePage reports as a template.
 */
package com.bravelix.datatemplates.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.bravelix.datatemplates.model.TemplatePage;

public class ViewingTemplateCondition extends BaseConfluenceCondition {
	@Override
	protected boolean
			shouldDisplay(final WebInterfaceContext webInterfaceContext) {
		return TemplatePage.isTemplate(webInterfaceContext.getPage());
	}
}
