/*
 * Macro that renders one data-template field through a Velocity template and passes the field's
 * type to it.
 */
package com.bravelix.datatemplates.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.core.macros.BravelixNoBodyMacro;
import com.bravelix.datatemplates.model.TemplatePage;

import java.util.Map;

public class DataTemplateFieldMacro extends BravelixNoBodyMacro {
	public static final String TEMPLATE_NAME =
			"data-templates/templates/data-template-field.vm";

	/**
	 * The base execute runs first with the macro parameters, and synchronized makes calls on this
	 * instance run one at a time.
	 */
	@Override
	public synchronized String execute(Map map, String body,
			ConversionContext context) throws MacroExecutionException {
		super.execute(map, body, context);

		// When no type parameter is given, TemplatePage.DEFAULT_TYPE is passed instead.
		velocityContextAdd("type", stringValue("type", TemplatePage.DEFAULT_TYPE));
		return renderTemplate(TEMPLATE_NAME);
	}
}
