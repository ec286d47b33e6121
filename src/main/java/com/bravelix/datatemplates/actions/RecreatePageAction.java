package com.bravelix.datatemplates.actions;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.datatemplates.model.PageFromTemplate;
import com.bravelix.datatemplates.model.TemplatePage;

import java.util.HashMap;
import java.util.Map;

/**
 * This action finds a page that was previously created using the templating
 * plugin and recreates with the newly specified data
 */
public class RecreatePageAction extends DataTemplatesActionSupport
{
	/**
	 * <p>
	 * Description: the JSON data of the new page content as a string object.
	 * </p>
	 * <p>
	 * MemberRequired: required
	 * </p>
	 * <p>
	 * Getter: {@link #getData()}
	 * </p>
	 * <p>
	 * Setter: {@link #setData(String)}
	 * </p>
	 */
	protected String data;

	/**
	 * <p>
	 * Description: the template defaults macro from the template page.
	 * </p>
	 * <p>
	 * MemberRequired: optional
	 * </p>
	 */
	protected MacroDefinition dataTemplateDefaultsMacro;

	/**
	 * <p>
	 * Description: the page created from a template.
	 * </p>
	 * <p>
	 * MemberRequired: optional
	 * </p>
	 */
	protected PageFromTemplate pageFromTemplate;

	/**
	 * <p>
	 * Description: the form field values for the form used to enter data on the
	 * previous page.
	 * </p>
	 * <p>
	 * MemberRequired: optional
	 * </p>
	 * <p>
	 * Getter: {@link #getPreviousValues()}
	 * </p>
	 * <p>
	 * Setter: {@link #setPreviousValues(Map)}
	 * </p>
	 */
	protected Map<String, Object> previousValues = new HashMap<String, Object>();

	// ---------------------------------------------------------------
	// Actions
	// ---------------------------------------------------------------

	/**
	 * This action finds a page that was previously created using the templating
	 * plugin and recreates with the newly specified data.
	 */
	public String recreate() throws Exception
	{
		// Any exception from loading, applying or saving is turned into an action error and ERROR,
		// so nothing propagates to the caller.
		try
		{
			// This builds a local PageFromTemplate that shadows the cached field, so
			// getPageFromTemplate() and getTemplatePage() do not see this instance.
			PageFromTemplate pageFromTemplate = PageFromTemplate
				.get(BravelixNumber.longValue(getPageId()));
			pageFromTemplate.updateJsonDataString(getData());
			pageFromTemplate.applyDataToTemplate();
			// Saving happens only after the new JSON is applied to the template, so the page gets
			// content built from the submitted data.
			pageFromTemplate.saveTemplateToPage(null, true);
			// The result is the page URL, which the caller can use to go back to the recreated
			// page.
			setResult(Confluence.getPageURL(getPage().getIdAsString()));
		}
		catch (Exception ex)
		{
			addActionError(ex.getMessage());
			return ERROR;
		}

		return SUCCESS;
	}

	public String execute() throws Exception
	{
		// Previous values are filled only for pages made from a template; otherwise the empty map
		// from the field initializer stays.
		if (PageFromTemplate.isFromTemplate(getPage()))
			setPreviousValues(getPageFromTemplate().getValues());
		return SUCCESS;
	}

	public String getData()
	{
		return data;
	}

	protected MacroDefinition getDataTemplateDefaultsMacro()
	{
		try
		{
			// The macro is parsed once per action instance and cached; later calls reuse it.
			if (dataTemplateDefaultsMacro == null)
			{
				dataTemplateDefaultsMacro = MacroParser.firstMacro(
					getTemplatePage().getConfluencePage(), "data-template-defaults");
				// A missing macro becomes an empty MacroDefinition, so the getDefault* methods
				// never get a null macro.
				if (dataTemplateDefaultsMacro == null)
					dataTemplateDefaultsMacro = new MacroDefinition();
			}
		}
		catch (XhtmlException ex)
		{
			// A parse failure also caches an empty MacroDefinition, so the error is logged once
			// and defaults read as unset.
			dataTemplateDefaultsMacro = new MacroDefinition();
			BravelixLog.logError("Unable to parse data template defaults macro from "
				+ getPage(), ex);
		}

		return dataTemplateDefaultsMacro;
	}

	public String getDefaultLabels()
	{
		return MacroParser.getStringParameter(getDataTemplateDefaultsMacro(), "labels");
	}

	public String getDefaultPageTitle()
	{
		return MacroParser.getStringParameter(getDataTemplateDefaultsMacro(),
			"page-title");
	}

	public String getDefaultParentPage()
	{
		return MacroParser.getStringParameter(getDataTemplateDefaultsMacro(),
			"parent-page");
	}

	public PageFromTemplate getPageFromTemplate()
	{
		// This is lazily loaded from the current page id and cached for the rest of the request.
		if (pageFromTemplate == null)
			pageFromTemplate = PageFromTemplate.get(getPage().getId());
		return pageFromTemplate;
	}

	public Map<String, Object> getPreviousValues()
	{
		return previousValues;
	}

	public TemplatePage getTemplatePage()
	{
		// This returns null when the page has no PageFromTemplate.
		return getPageFromTemplate() == null ? null : getPageFromTemplate()
			.getTemplatePage();
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public void setPreviousValues(Map<String, Object> previousValues)
	{
		this.previousValues = previousValues;
	}
}
