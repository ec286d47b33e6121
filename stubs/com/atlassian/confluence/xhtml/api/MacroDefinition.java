package com.atlassian.confluence.xhtml.api;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): a macro read from storage format: its name, parameters and body. */
public class MacroDefinition {
	protected String name;
	protected Map<String, String> parameters;
	protected String bodyText;

	public MacroDefinition() {
		this(null, new HashMap<String, String>(), null);
	}

	public MacroDefinition(String name, Map<String, String> parameters, String bodyText) {
		this.name = name;
		this.parameters = parameters;
		this.bodyText = bodyText;
	}

	public String getBodyText() {
		return bodyText;
	}

	public String getName() {
		return name;
	}

	public String getParameter(String parameterName) {
		return parameters.get(parameterName);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}
}
