package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

/* Stand-in for the Confluence host (not the real product): a storage-format macro. */
public interface Macro {
	enum BodyType {
		NONE, PLAIN_TEXT, RICH_TEXT
	}

	enum OutputType {
		BLOCK, INLINE
	}

	String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException;

	BodyType getBodyType();

	OutputType getOutputType();
}
