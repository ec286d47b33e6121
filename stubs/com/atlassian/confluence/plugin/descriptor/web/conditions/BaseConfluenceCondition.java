package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import java.util.Map;

/* Stand-in for the Confluence host (not the real product): a web-item condition, given the "webInterfaceContext". */
public abstract class BaseConfluenceCondition {
	public boolean shouldDisplay(Map<String, Object> context) {
		return shouldDisplay((WebInterfaceContext) context.get("webInterfaceContext"));
	}

	protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
