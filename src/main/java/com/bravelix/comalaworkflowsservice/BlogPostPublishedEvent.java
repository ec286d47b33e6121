package com.bravelix.comalaworkflowsservice;

import com.atlassian.confluence.event.events.content.blogpost.BlogPostEvent;
import com.atlassian.confluence.pages.BlogPost;

/**
 * A blog post was published by a workflow.
 */
public class BlogPostPublishedEvent extends BlogPostEvent {
	/**
	 * Passes the blog post on to BlogPostEvent unchanged; source is whatever raised the event.
	 */
	public BlogPostPublishedEvent(Object source, BlogPost blogPost) {
		super(source, blogPost);
	}
}
