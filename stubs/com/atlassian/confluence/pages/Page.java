package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Confluence host (not the real product): a page in a space's tree. */
public class Page extends AbstractPage {
	protected Page parent;
	protected List<Page> children = new ArrayList<Page>();
	protected Integer position;

	public List<Page> getChildren() {
		return children;
	}

	public Page getParent() {
		return parent;
	}

	public Integer getPosition() {
		return position;
	}

	public void setParentPage(Page parent) {
		this.parent = parent;
		if (parent != null && !parent.children.contains(this)) {
			parent.children.add(this);
		}
	}

	public void setPosition(Integer position) {
		this.position = position;
	}
}
