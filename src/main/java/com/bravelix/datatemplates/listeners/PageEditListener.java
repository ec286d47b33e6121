/*
 * Event listener that keeps the recorded template status of pages and blog posts current. It
 * subscribes to create, update and published events for both content types. handleEvent routes
 * page events to pageChanged and blog-post events to blogPostChanged, and both pass the content to
 * updatePageTemplateStatus, which has TemplatePage recompute and store whether that content is a
 * template.
 */
package com.bravelix.datatemplates.listeners;

import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.event.Event;
import com.atlassian.event.EventListener;
import com.bravelix.comalaworkflowsservice.BlogPostPublishedEvent;
import com.bravelix.comalaworkflowsservice.PagePublishedEvent;
import com.bravelix.datatemplates.model.TemplatePage;

public class PageEditListener implements EventListener {
	
    /**
     * Event types returned by getHandledEventClasses. Each one needs a matching branch in
     * handleEvent, or it is delivered and ignored.
     */
    @SuppressWarnings("rawtypes")
	protected static Class[] HANDLED_EVENTS = {
    	PageCreateEvent.class, 
    	PageUpdateEvent.class,
    	BlogPostCreateEvent.class, 
    	BlogPostUpdateEvent.class,
    	PagePublishedEvent.class,
    	BlogPostPublishedEvent.class
    };

    protected void blogPostChanged(BlogPostEvent event) {
    	updatePageTemplateStatus(event.getBlogPost());
    }

    @Override
    @SuppressWarnings("rawtypes")
	public Class[] getHandledEventClasses() {
      return HANDLED_EVENTS;
    }

    @Override
    public void handleEvent(Event event) {
    	// The instanceof chain picks the handler. The published events are cast to the page or
    	// blog-post base type, so they take the same path as create and update events.
    	if (event instanceof PageCreateEvent) pageChanged((PageEvent) event);
    	else if (event instanceof PageUpdateEvent) pageChanged((PageEvent) event);
    	else if (event instanceof BlogPostCreateEvent) blogPostChanged((BlogPostEvent) event);
    	else if (event instanceof BlogPostUpdateEvent) blogPostChanged((BlogPostEvent) event);
    	else if (event instanceof PagePublishedEvent) pageChanged((PageEvent) event);
    	else if (event instanceof BlogPostPublishedEvent) blogPostChanged((BlogPostEvent) event);
    }

    protected void pageChanged(PageEvent event) {
    	updatePageTemplateStatus(event.getPage());
    }
    
	/**
	 * Determine if a page is a template or not and store it in a record.
	 * 
	 * @param page
	 */
	protected void updatePageTemplateStatus(AbstractPage page) {
		TemplatePage.get(page).updatePageTemplateStatus();
	}
}
