package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/* Stand-in for the Confluence host (not the real product): a page was updated. */
public class PageUpdateEvent extends PageEvent {
	public PageUpdateEvent(Object source, Page page) {
		super(source, page);
	}
}
