package com.atlassian.bonnie;

/* Stand-in for the Confluence host (not the real product): what the search index reads. */
public interface Searchable {
	long getId();
}
