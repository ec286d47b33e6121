/*
 * Concrete in this stub; in Confluence ContentEntityObject is abstract.
 */
package com.atlassian.confluence.core;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Date;

/* Stand-in for the Confluence host (not the real product): a piece of content with a title and a storage-format body. */
public class ContentEntityObject implements Searchable {
	protected long id;
	protected String title;
	protected String bodyAsString = "";
	protected ConfluenceUser creator;
	protected Date creationDate;
	protected Date lastModificationDate;
	protected String versionComment;

	public String getBodyAsString() {
		return bodyAsString;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public ConfluenceUser getCreator() {
		return creator;
	}

	public long getId() {
		return id;
	}

	public String getIdAsString() {
		return String.valueOf(id);
	}

	public Date getLastModificationDate() {
		return lastModificationDate;
	}

	public String getTitle() {
		return title;
	}

	public String getVersionComment() {
		return versionComment;
	}

	public void setBodyAsString(String bodyAsString) {
		this.bodyAsString = bodyAsString;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setCreator(ConfluenceUser creator) {
		this.creator = creator;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLastModificationDate(Date lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVersionComment(String versionComment) {
		this.versionComment = versionComment;
	}

	public String toString() {
		return getClass().getSimpleName() + " " + id + " '" + title + "'";
	}
}
