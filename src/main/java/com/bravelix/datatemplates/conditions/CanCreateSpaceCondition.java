/*
 * Web-item condition that shows its item when the current user passes Confluence.canCreateSpace(),
 * or belongs to a group returned by SpaceTemplateSettings.getCreateSpaceGroups().
 */
package com.bravelix.datatemplates.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.datatemplates.model.SpaceTemplateSettings;

public class CanCreateSpaceCondition extends BaseConfluenceCondition {
	@Override
	protected boolean
			shouldDisplay(final WebInterfaceContext webInterfaceContext) {
		// The group lookup runs only when the first check fails, because || short-circuits.
		return Confluence.canCreateSpace()
				|| Confluence.isGroupMember(SpaceTemplateSettings
						.getCreateSpaceGroups());
	}
}
