/*
 * Search extractor that adds marker words to the index text so template pages, and pages made from
 * templates, can be found by a plain text search. Each searchable that is an AbstractPage gets one
 * marker for each check it passes; other content types are left untouched.
 */
package com.bravelix.datatemplates.extractor;

import com.atlassian.bonnie.Searchable;
import com.atlassian.bonnie.search.Extractor;
import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.datatemplates.model.PageFromTemplate;
import com.bravelix.datatemplates.model.TemplatePage;

import org.apache.lucene.document.Document;

/*
 * Used in search to find pages that are templates
 */
public class DataTemplateExtractor implements Extractor {
	public static final String PAGE_TEMPLATE_INDICATOR = "bravelixDataTemplate";
	public static final String PAGE_FROM_TEMPLATE_INDICATOR = "bravelixPageFromDataTemplate";
	public static final String TRUE = BravelixBoolean.valueFromBoolean(true);

	@Override
	public void addFields(Document document, StringBuffer searchBuffer,
			Searchable searchable) {
		if (searchable instanceof AbstractPage) {
			if (TemplatePage.isTemplate((AbstractPage) searchable)) {
				// The trailing space keeps the marker a separate word from whatever is appended
				// next, and a page can receive both markers.
				searchBuffer.append(PAGE_TEMPLATE_INDICATOR).append(" ");
			}
			if (PageFromTemplate.isFromTemplate((AbstractPage) searchable)) {
				searchBuffer.append(PAGE_FROM_TEMPLATE_INDICATOR).append(" ");
			}
		}
	}
}
