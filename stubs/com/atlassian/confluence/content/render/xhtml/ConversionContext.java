package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.renderer.RenderContext;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): what a macro is rendered for. */
public class ConversionContext {
	protected ContentEntityObject entity;
	protected String outputType;
	protected Map<String, Object> properties = new HashMap<String, Object>();

	public ConversionContext(ContentEntityObject entity, String outputType) {
		this.entity = entity;
		this.outputType = outputType;
	}

	public ContentEntityObject getEntity() {
		return entity;
	}

	public String getOutputType() {
		return outputType;
	}

	/**
	 * A new RenderContext per call here; Confluence returns the conversion's stored page context.
	 */
	public RenderContext getPageContext() {
		return new RenderContext(outputType);
	}

	public String getPropertyAsString(String key) {
		Object value = properties.get(key);
		return value == null ? null : value.toString();
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}
}
