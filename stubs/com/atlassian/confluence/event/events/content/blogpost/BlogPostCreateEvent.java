package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

/* Stand-in for the Confluence host (not the real product): a blog post was created. */
public class BlogPostCreateEvent extends BlogPostEvent {
	public BlogPostCreateEvent(Object source, BlogPost blogPost) {
		super(source, blogPost);
	}
}
