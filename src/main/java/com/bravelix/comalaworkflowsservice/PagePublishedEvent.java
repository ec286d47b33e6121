package com.bravelix.comalaworkflowsservice;

import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.pages.Page;

/**
 * A page was published by a workflow.
 */
public class PagePublishedEvent extends PageEvent {
	/**
	 * Passes the page on to PageEvent unchanged; source is whatever raised the event.
	 */
	public PagePublishedEvent(Object source, Page page) {
		super(source, page);
	}
}
