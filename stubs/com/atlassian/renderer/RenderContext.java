package com.atlassian.renderer;

/* Stand-in for the Confluence host (not the real product): the render context of a page. */
public class RenderContext {
	protected String outputType;

	public RenderContext(String outputType) {
		this.outputType = outputType;
	}

	public String getOutputType() {
		return outputType;
	}
}
