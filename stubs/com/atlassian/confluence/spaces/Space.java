package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;

/* Stand-in for the Confluence host (not the real product): a space with its home page. */
public class Space {
	protected String key;
	protected String name;
	protected String description;
	protected Page homePage;

	public Space(String key, String name, String description) {
		this.key = key;
		this.name = name;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public Page getHomePage() {
		return homePage;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setHomePage(Page homePage) {
		this.homePage = homePage;
	}

	public String toString() {
		return "Space " + key;
	}
}
