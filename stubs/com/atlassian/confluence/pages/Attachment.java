package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

/* Stand-in for the Confluence host (not the real product): a file attached to content. */
public class Attachment {
	protected String fileName;
	protected String contentType;
	protected ContentEntityObject content;

	public Attachment(String fileName, String contentType, ContentEntityObject content) {
		this.fileName = fileName;
		this.contentType = contentType;
		this.content = content;
	}

	public ContentEntityObject getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public String getFileName() {
		return fileName;
	}
}
