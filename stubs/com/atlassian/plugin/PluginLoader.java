package com.atlassian.plugin;

import com.atlassian.bonnie.search.Extractor;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.event.EventListener;
import com.atlassian.event.EventManager;
import com.atlassian.spring.container.ContainerManager;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.opensymphony.webwork.interceptor.ServletRequestAware;
import com.opensymphony.xwork.ActionSupport;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Stand-in for the Confluence host (not the real product): its plugin system. Reads a plugin's
 * atlassian-plugin.xml from the classpath, loads its i18n bundle, registers its listeners and
 * velocity context items, and creates its macros, extractors, conditions and actions, each with
 * the host's components set through its setters.
 */
public class PluginLoader {
	protected Element descriptor;

	public static class ActionResult {
		public final ActionSupport action;
		public final String result;
		public final String html;

		ActionResult(ActionSupport action, String result, String html) {
			this.action = action;
			this.result = result;
			this.html = html;
		}
	}

	public PluginLoader() throws Exception {
		URL url = getClass().getClassLoader().getResource("atlassian-plugin.xml");
		descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream())
				.getDocumentElement();
		for (Element resource : elements(descriptor, "resource")) {
			if ("i18n".equals(resource.getAttribute("type"))) {
				((I18NBean) ContainerManager.getComponent("i18NBean"))
						.addBundle(ResourceBundle.getBundle(resource.getAttribute("location").replace('/', '.')));
			}
		}
		for (Element listener : elements(descriptor, "listener")) {
			((EventManager) ContainerManager.getComponent("eventManager")).registerListener(
					listener.getAttribute("key"), (EventListener) create(listener.getAttribute("class")));
		}
		for (Element item : elements(descriptor, "velocity-context-item")) {
			((Map<String, Object>) ContainerManager.getComponent("velocityContextItems"))
					.put(item.getAttribute("context-key"), create(item.getAttribute("class")));
		}
	}

	public static List<Element> elements(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add((Element) nodes.item(i));
		}
		return result;
	}

	/** A new instance, given each host component that one of its setters takes. */
	public Object create(String className) throws Exception {
		Object instance = Class.forName(className).getConstructor().newInstance();
		for (Method method : instance.getClass().getMethods()) {
			if (method.getName().startsWith("set") && method.getParameterTypes().length == 1) {
				for (Object component : ContainerManager.getComponents()) {
					if (method.getParameterTypes()[0].isInstance(component)
							&& !method.getParameterTypes()[0].getName().startsWith("java.")) {
						method.invoke(instance, component);
					}
				}
			}
		}
		return instance;
	}

	public Element getDescriptor() {
		return descriptor;
	}

	public List<Extractor> extractors() throws Exception {
		List<Extractor> extractors = new ArrayList<Extractor>();
		for (Element extractor : elements(descriptor, "extractor")) {
			extractors.add((Extractor) create(extractor.getAttribute("class")));
		}
		return extractors;
	}

	public Macro macro(String name) throws Exception {
		for (Element macro : elements(descriptor, "xhtml-macro")) {
			if (name.equals(macro.getAttribute("name"))) {
				return (Macro) create(macro.getAttribute("class"));
			}
		}
		return null;
	}

	/** The keys of the web items whose conditions all pass. */
	public List<String> webItems(WebInterfaceContext webInterfaceContext) throws Exception {
		List<String> keys = new ArrayList<String>();
		Map<String, Object> context = Collections.singletonMap("webInterfaceContext", (Object) webInterfaceContext);
		for (Element item : elements(descriptor, "web-item")) {
			boolean shown = true;
			// Nested condition elements at any depth are all ANDed and get no init parameters,
			// unlike the Atlassian plugin framework, where conditions groups can be ORed and each
			// condition is initialised with its params.
			for (Element condition : elements(item, "condition")) {
				BaseConfluenceCondition check = (BaseConfluenceCondition) create(condition.getAttribute("class"));
				shown &= check.shouldDisplay(context) != "true".equals(condition.getAttribute("invert"));
			}
			if (shown) {
				keys.add(item.getAttribute("key"));
			}
		}
		return keys;
	}

	/**
	 * Runs an xwork action as the host does: a multipart request wrapped, parameters set, validate() run ("error" when it leaves
	 * action errors), the action's method called and its result's view rendered.
	 */
	public ActionResult runAction(String name, Map<String, String> parameters, HttpServletRequest request)
			throws Exception {
		for (Element action : elements(descriptor, "action")) {
			if (!name.equals(action.getAttribute("name"))) {
				continue;
			}
			ActionSupport instance = (ActionSupport) create(action.getAttribute("class"));
			if (request != null && String.valueOf(request.getContentType()).startsWith("multipart/form-data")) {
				File saveDir = new File(((BootstrapManager) ContainerManager.getComponent("bootstrapManager")).getTempDirectory());
				saveDir.mkdirs();
				request = new MultiPartRequestWrapper(request, saveDir.getPath(), 2097152);
			}
			if (instance instanceof ServletRequestAware) {
				((ServletRequestAware) instance).setServletRequest(request);
			}
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				String key = parameter.getKey();
				// A parameter with no String setter throws NoSuchMethodException here, whereas
				// xwork's parameter handling skips it and converts values for typed setters.
				instance.getClass().getMethod("set" + key.substring(0, 1).toUpperCase() + key.substring(1), String.class)
						.invoke(instance, parameter.getValue());
			}
			instance.validate();
			String method = action.hasAttribute("method") ? action.getAttribute("method") : "execute";
			String result = instance.hasActionErrors() ? "error"
					: (String) instance.getClass().getMethod(method).invoke(instance);
			for (Element view : elements(action, "result")) {
				if (result.equals(view.getAttribute("name"))) {
					Map context = new HashMap(MacroUtils.defaultVelocityContext());
					context.put("action", instance);
					// The context path comes from the configured base URL, so a base URL ending in
					// /confluence gives /confluence, not from the request as in Confluence.
					context.put("contextPath", new URL(((SettingsManager) ContainerManager
							.getComponent("settingsManager")).getBaseUrl()).getPath());
					return new ActionResult(instance, result,
							VelocityUtils.getRenderedTemplate(view.getTextContent().trim(), context));
				}
			}
			throw new IllegalStateException("No view for result " + result + " of action " + name);
		}
		throw new IllegalArgumentException("No action " + name);
	}
}
