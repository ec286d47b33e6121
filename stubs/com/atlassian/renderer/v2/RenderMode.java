package com.atlassian.renderer.v2;

/* Stand-in for the Confluence host (not the real product): how a macro body is rendered. */
public class RenderMode {
	public static final RenderMode ALL = new RenderMode();
	public static final RenderMode NO_RENDER = new RenderMode();
}
