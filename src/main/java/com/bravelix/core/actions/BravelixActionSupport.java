/*
 * Base for actions that carry a page id, a space key and a result string through plain getters and
 * setters. getPage looks the page up anew from pageId on every call, so it always follows the
 * current id.
 */
package com.bravelix.core.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.core.confluence.Confluence;

public abstract class BravelixActionSupport extends ConfluenceActionSupport {

	protected String pageId;
	protected String spaceKey;
	protected String result;

	/**
	 * The page or blog post of the pageId parameter; null for none.
	 */
	public AbstractPage getPage() {
		// The id string becomes a number through BravelixNumber.longValue before the page manager
		// looks it up.
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public String getPageId() {
		return pageId;
	}

	public String getResult() {
		return result;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}
}
