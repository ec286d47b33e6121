/*
 * Web-item condition that shows its item only while the page in the web interface context is one
 * PageFromTemplate reports as created from a template.
 */
package com.bravelix.datatemplates.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.bravelix.datatemplates.model.PageFromTemplate;

public class ViewingPageFromTemplateCondition extends
		BaseConfluenceCondition {
	@Override
	protected boolean
			shouldDisplay(final WebInterfaceContext webInterfaceContext) {
		return PageFromTemplate.isFromTemplate(webInterfaceContext.getPage());
	}
}
