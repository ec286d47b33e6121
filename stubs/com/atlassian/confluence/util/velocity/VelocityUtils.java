package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/* Stand-in for the Confluence host (not the real product): renders Velocity templates from the classpath with Apache Velocity. */
public class VelocityUtils {
	private static VelocityEngine engine;

	/**
	 * Templates load only from the classpath and Velocity's log is discarded, unlike Confluence,
	 * which configures its own engine and logging.
	 */
	private static synchronized VelocityEngine getEngine() throws Exception {
		if (engine == null) {
			Properties properties = new Properties();
			properties.setProperty("resource.loader", "class");
			properties.setProperty("class.resource.loader.class",
					"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
			properties.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
			engine = new VelocityEngine(properties);
			engine.init();
		}
		return engine;
	}

	public static String getRenderedTemplate(String templateName, Map context) {
		try {
			StringWriter writer = new StringWriter();
			String name = templateName.startsWith("/") ? templateName.substring(1) : templateName;
			getEngine().getTemplate(name, "UTF-8").merge(new VelocityContext(new HashMap(context)), writer);
			return writer.toString();
		} catch (Exception ex) {
			throw new RuntimeException("Unable to render " + templateName + ": " + ex.getMessage(), ex);
		}
	}
}
