/*
 * Macro that renders the data-template defaults view from a Velocity template. It first checks
 * that any named parent page exists, then tells the template whether the current page is a
 * template.
 */
package com.bravelix.datatemplates.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.macros.BravelixNoBodyMacro;
import com.bravelix.datatemplates.model.TemplatePage;

import java.util.Map;

public class DataTemplateDefaultsMacro extends BravelixNoBodyMacro {
	public static final String TEMPLATE_NAME =
		"data-templates/templates/data-template-defaults.vm";
	
	/**
	 * The base execute runs first with the macro parameters, and synchronized makes calls on this
	 * one instance run one at a time.
	 */
	@Override
	public synchronized String
			execute(Map map, String body, ConversionContext context)
					throws MacroExecutionException {
		super.execute(map, body, context);

		// A parent-page value that resolves to no page stops rendering with a localized error.
		// When no value is set, the check is skipped.
		if (hasStringValue("parent-page")
				&& null == pageFromValue("parent-page", null)) {
			throw new MacroExecutionException(
				Confluence.getText("com.bravelix.datatemplates.parent.page.does.not.exist"));
		}
		velocityContextAdd("isTemplatePage", TemplatePage.isTemplate(getPage()));
		
		return renderTemplate(TEMPLATE_NAME);
	}
}
