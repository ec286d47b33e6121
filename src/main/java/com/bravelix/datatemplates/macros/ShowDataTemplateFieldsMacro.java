/*
 * Macro that shows the stored field values of a page created from a template, rendered through a
 * Velocity template.
 */
package com.bravelix.datatemplates.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.core.macros.BravelixNoBodyMacro;
import com.bravelix.datatemplates.model.PageFromTemplate;

import java.util.Map;

public class ShowDataTemplateFieldsMacro extends BravelixNoBodyMacro {
	public static final String TEMPLATE_NAME =
			"data-templates/templates/show-data-template-fields.vm";

	@Override
	public synchronized String execute(Map map, String body, ConversionContext context)
			throws MacroExecutionException {
		super.execute(map, body, context);

		// Only pages made from a template get rawData, templatePage and fields in the context.
		// Other pages render the template without these values. The record is loaded again by page
		// id.
		if (PageFromTemplate.isFromTemplate(getPage())) {
			PageFromTemplate page =
					PageFromTemplate.get(getPage().getId());
			velocityContextAdd("rawData", page.getJsonDataString());
			velocityContextAdd("templatePage", page.getTemplatePage());
			velocityContextAdd("fields", page.getValues());
		}
		return renderTemplate(TEMPLATE_NAME);
	}
}
