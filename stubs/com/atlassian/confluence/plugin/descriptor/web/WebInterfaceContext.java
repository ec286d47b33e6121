package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.AbstractPage;

/* Stand-in for the Confluence host (not the real product): what a web item is shown on. */
public class WebInterfaceContext {
	protected AbstractPage page;

	public WebInterfaceContext(AbstractPage page) {
		this.page = page;
	}

	public AbstractPage getPage() {
		return page;
	}
}
