package com.atlassian.renderer.v2.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;

import java.util.Map;

/* Stand-in for the Confluence host (not the real product): the wiki-markup macro base. */
public abstract class BaseMacro {
	public boolean isInline() {
		return false;
	}

	public abstract boolean hasBody();

	public abstract RenderMode getBodyRenderMode();

	public abstract String execute(Map parameters, String body, RenderContext renderContext) throws MacroException;
}
