package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.event.Event;

/* Stand-in for the Confluence host (not the real product): an event about a blog post. */
public abstract class BlogPostEvent extends Event {
	protected BlogPost blogPost;

	public BlogPostEvent(Object source, BlogPost blogPost) {
		super(source);
		this.blogPost = blogPost;
	}

	public BlogPost getBlogPost() {
		return blogPost;
	}
}
