/*
 * Base for the data-template actions, holding the bound template page id and the plugin license
 * manager. The template page helpers resolve that id again on every call rather than caching it,
 * and isLicensed passes the manager set through setPluginLicenseManager to DataTemplates.
 */
package com.bravelix.datatemplates.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.bravelix.core.actions.BravelixActionSupport;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.datatemplates.model.DataTemplates;
import com.bravelix.datatemplates.model.TemplatePage;

public abstract class DataTemplatesActionSupport extends BravelixActionSupport {

	protected String templatePageId;
	protected PluginLicenseManager pluginLicenseManager;

	public PluginLicenseManager getPluginLicenseManager() {
		return pluginLicenseManager;
	}

	public AbstractPage getTemplateConfluencePage() {
		// Resolves either a page or a blog post for the id.
		return Confluence.getPageOrBlogPost(getTemplatePageId());
	}

	public TemplatePage getTemplatePage() {
		return TemplatePage.get(getTemplatePageId());
	}

	public String getTemplatePageId() {
		return templatePageId;
	}

	public boolean isLicensed() {
		return DataTemplates.isLicensed(getPluginLicenseManager());
	}

	public void setPluginLicenseManager(
	    PluginLicenseManager pluginLicenseManager) {
		this.pluginLicenseManager = pluginLicenseManager;
	}

	public void setTemplatePageId(String templatePageId) {
		this.templatePageId = templatePageId;
	}
}
