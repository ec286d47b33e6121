package com.atlassian.bonnie.search;

import com.atlassian.bonnie.Searchable;

import org.apache.lucene.document.Document;

/* Stand-in for the Confluence host (not the real product): adds a searchable's fields to the index. */
public interface Extractor {
	void addFields(Document document, StringBuffer defaultSearchableText, Searchable searchable);
}
