package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;
import com.atlassian.event.Event;

/* Stand-in for the Confluence host (not the real product): an event about a page. */
public abstract class PageEvent extends Event {
	protected Page page;

	public PageEvent(Object source, Page page) {
		super(source);
		this.page = page;
	}

	public Page getPage() {
		return page;
	}
}
