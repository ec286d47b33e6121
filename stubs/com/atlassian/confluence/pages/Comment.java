package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

/* Stand-in for the Confluence host (not the real product): a comment on a page. */
public class Comment extends ContentEntityObject {
	protected ContentEntityObject owner;

	public Comment(ContentEntityObject owner) {
		this.owner = owner;
	}

	public ContentEntityObject getOwner() {
		return owner;
	}
}
