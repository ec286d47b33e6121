/*
 * Action that builds a page from a template out of the submitted data and reports that page's URL
 * as the result. It also offers default labels, title and parent page read from the template
 * page's first data-template-defaults macro, which is looked up once per action instance and
 * cached, with an empty definition used when the macro is absent or fails to parse.
 */
package com.bravelix.datatemplates.actions;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.datatemplates.model.PageFromTemplate;

public class CreatePageAction extends DataTemplatesActionSupport {

	protected String data;
	protected MacroDefinition dataTemplateDefaultsMacro;

	public String create() throws Exception {
		try {
			PageFromTemplate pageFromTemplate = PageFromTemplate.get(getData());
			pageFromTemplate.saveTemplateToPage(null, true);
			setResult(Confluence.getPageURL(pageFromTemplate.getConfluencePage()));
			return SUCCESS;
		} catch (Exception ex) {
			addActionError(ex.getMessage());
			return ERROR;
		}
	}

	@Override
	public String execute() throws Exception {
		return SUCCESS;
	}

	public String getData() {
		return data;
	}

	protected MacroDefinition getDataTemplateDefaultsMacro() {
		try {
			if (dataTemplateDefaultsMacro == null) {
				dataTemplateDefaultsMacro = MacroParser.firstMacro(
				    getTemplateConfluencePage(), "data-template-defaults");
				// An empty definition keeps the default getters working when the template has no
				// such macro.
				if (dataTemplateDefaultsMacro == null) {
					dataTemplateDefaultsMacro = new MacroDefinition();
				}
			}
		} catch (XhtmlException ex) {
			// The empty definition is cached, so later getters do not retry the parse.
			dataTemplateDefaultsMacro = new MacroDefinition();
			BravelixLog.logError("Unable to parse data template defaults macro from "
			    + getPage(), ex);
		}
		return dataTemplateDefaultsMacro;
	}

	public String getDefaultLabels() {
		return MacroParser
		    .getStringParameter(getDataTemplateDefaultsMacro(), "labels");
	}

	public String getDefaultPageTitle() {
		return MacroParser.getStringParameter(getDataTemplateDefaultsMacro(),
		    "page-title");
	}

	public String getDefaultParentPage() {
		return MacroParser.getStringParameter(getDataTemplateDefaultsMacro(),
		    "parent-page");
	}

	public void setData(String data) {
		this.data = data;
	}
}
