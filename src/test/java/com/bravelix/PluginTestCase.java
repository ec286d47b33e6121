/*
 * Gives every test a fresh plugin and the DOC space, with short helpers. Pages, parameter maps and
 * rendering are handed to DataTemplatesExample, while components and saving go to the container.
 * run turns a flat list of alternating names and values into a parameter map and runs the named
 * plugin action with a null third argument. field builds the storage markup of a
 * data-template-field macro, so tests can put fields into page bodies.
 */
package com.bravelix;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.plugin.PluginLoader;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.example.DataTemplatesExample;

import java.util.Map;

import org.junit.Before;

/**
 * Each test gets a new host: its own home folder, "admin" logged in, the space DOC with its home
 * page, and the plugin loaded from its descriptor.
 */
public abstract class PluginTestCase {
	protected PluginLoader plugin;
	protected Space space;

	@Before
	public void startHost() throws Exception {
		plugin = DataTemplatesExample.startHost();
		space = Confluence.getSpace("DOC");
	}

	protected static Object component(String name) {
		return ContainerManager.getComponent(name);
	}

	protected Page newPage(String title, String body, Page parent) {
		return DataTemplatesExample.newPage(space, title, body, parent);
	}

	protected static Map<String, String> params(String... keysAndValues) {
		return DataTemplatesExample.params(keysAndValues);
	}

	protected String render(String macro, ContentEntityObject page, String... parameters) throws Exception {
		return DataTemplatesExample.render(plugin, macro, page, parameters);
	}

	protected PluginLoader.ActionResult run(String action, String... parameters) throws Exception {
		return plugin.runAction(action, params(parameters), null);
	}

	protected static void save(AbstractPage page) {
		((PageManager) component("pageManager")).saveContentEntity(page);
	}

	protected static String field(String name, String... parameters) {
		StringBuilder macro = new StringBuilder("<ac:structured-macro ac:name=\"data-template-field\">"
			+ "<ac:parameter ac:name=\"name\">" + name + "</ac:parameter>");
		// Parameters come in name and value pairs; an odd count makes parameters[i + 1] throw
		// ArrayIndexOutOfBoundsException. Both are inserted unescaped, so field("Budget", "type",
		// "decimal") adds one parameter named type.
		for (int i = 0; i < parameters.length; i += 2) {
			macro.append("<ac:parameter ac:name=\"" + parameters[i] + "\">" + parameters[i + 1] + "</ac:parameter>");
		}
		return macro.append("</ac:structured-macro>").toString();
	}
}
