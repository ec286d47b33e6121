package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

/* Stand-in for the Confluence host (not the real product): a page or blog post in a space. */
public abstract class AbstractPage extends ContentEntityObject {
	protected Space space;

	public Space getSpace() {
		return space;
	}

	public String getSpaceKey() {
		return space == null ? null : space.getKey();
	}

	public String getUrlPath() {
		return "/pages/viewpage.action?pageId=" + getId();
	}

	public void setSpace(Space space) {
		this.space = space;
	}
}
