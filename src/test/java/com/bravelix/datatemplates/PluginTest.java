/*
 * Checks that every class, method, view and imported interface named in the plugin descriptor
 * exists on the test classpath, and that the licence check answers false unless a licence without
 * an error is present. The helper installed lets DataTemplates.isLicensed be tried both ways
 * without a real licence store.
 */
package com.bravelix.datatemplates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.plugin.PluginLoader;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.bravelix.PluginTestCase;
import com.bravelix.datatemplates.actions.ChooseTemplateAction;
import com.bravelix.datatemplates.model.DataTemplates;
import com.bravelix.datatemplates.model.DataTemplatesVelocityBridge;

import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Element;

public class PluginTest extends PluginTestCase {

	/**
	 * Gives a licence manager that always reports a licence, carrying the given error or, for
	 * null, no error; only the no-error case counts as licensed.
	 */
	static PluginLicenseManager installed(final LicenseError error) {
		return new PluginLicenseManager() {
			public Option<PluginLicense> getLicense() {
				return Option.<PluginLicense>some(new PluginLicense() {
					public Option<LicenseError> getError() {
						return error == null ? Option.<LicenseError>none() : Option.some(error);
					}
				});
			}
		};
	}

	@Test
	public void everyClassMethodAndViewTheDescriptorNamesExists() throws Exception {
		for (String tag : new String[] { "xhtml-macro", "action", "condition", "extractor", "listener",
			"velocity-context-item" }) {
			// Class.forName throws ClassNotFoundException and getMethod throws
			// NoSuchMethodException, so a missing class or public no-argument method fails the
			// test.
			for (Element module : PluginLoader.elements(plugin.getDescriptor(), tag)) {
				Class<?> type = Class.forName(module.getAttribute("class"));
				if (module.hasAttribute("method")) {
					assertNotNull(type.getMethod(module.getAttribute("method")));
				}
			}
		}
		for (Element view : PluginLoader.elements(plugin.getDescriptor(), "result")) {
			// Each result's trimmed text must be a resource on the test class loader; the
			// untrimmed text is the failure message, naming the view.
			assertNotNull(view.getTextContent(), getClass().getClassLoader().getResource(view.getTextContent().trim()));
		}
		for (Element component : PluginLoader.elements(plugin.getDescriptor(), "component-import")) {
			// No assert is needed here: a missing interface makes Class.forName throw.
			Class.forName(component.getAttribute("interface"));
		}
	}

	@Test
	public void isLicensedAnswersFalseWithoutAValidLicence() throws Exception {
		// The test environment has no valid licence, so the Velocity context item and the action
		// must both answer false.
		Map<?, ?> contextItems = (Map<?, ?>) component("velocityContextItems");
		assertFalse(((DataTemplatesVelocityBridge) contextItems.get("dataTemplates")).isLicensed());
		assertFalse(((ChooseTemplateAction) run("choose-space-template").action).isLicensed());
		assertFalse(DataTemplates.isLicensed(installed(LicenseError.EXPIRED)));
		assertTrue(DataTemplates.isLicensed(installed(null)));
	}
}
