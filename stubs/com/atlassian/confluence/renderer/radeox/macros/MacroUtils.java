package com.atlassian.confluence.renderer.radeox.macros;

import com.atlassian.spring.container.ContainerManager;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): the velocity context every template starts from: i18n and the plugins' context items. */
public class MacroUtils {
	public static Map defaultVelocityContext() {
		Map context = new HashMap();
		context.put("i18n", ContainerManager.getComponent("i18NBean"));
		context.putAll((Map) ContainerManager.getComponent("velocityContextItems"));
		return context;
	}
}
