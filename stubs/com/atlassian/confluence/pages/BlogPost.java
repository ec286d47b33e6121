package com.atlassian.confluence.pages;

import java.util.Calendar;

/* Stand-in for the Confluence host (not the real product): a blog post of a space. */
public class BlogPost extends AbstractPage {
	protected Calendar postingDate;

	public Calendar getPostingCalendarDate() {
		return postingDate;
	}

	public void setPostingDate(Calendar postingDate) {
		this.postingDate = postingDate;
	}
}
