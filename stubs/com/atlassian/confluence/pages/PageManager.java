package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.event.Event;
import com.atlassian.event.EventManager;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): pages and blog posts, in memory; saving publishes the create or update event. */
public class PageManager {
	protected Map<Long, AbstractPage> pages = new LinkedHashMap<Long, AbstractPage>();
	protected long nextId = 1000;

	public AbstractPage getAbstractPage(long id) {
		return pages.get(id);
	}

	public List<BlogPost> getBlogPosts(Space space) {
		List<BlogPost> blogPosts = new ArrayList<BlogPost>();
		for (AbstractPage page : pages.values()) {
			if (page instanceof BlogPost && page.getSpace() == space) {
				blogPosts.add((BlogPost) page);
			}
		}
		return blogPosts;
	}

	public Page getPage(String spaceKey, String title) {
		for (Page page : getPages(null)) {
			if (page.getSpaceKey().equals(spaceKey) && page.getTitle().equals(title)) {
				return page;
			}
		}
		return null;
	}

	/** Every page of the space; of all spaces for null. */
	public List<Page> getPages(Space space) {
		List<Page> result = new ArrayList<Page>();
		for (AbstractPage page : pages.values()) {
			if (page instanceof Page && (space == null || page.getSpace() == space)) {
				result.add((Page) page);
			}
		}
		return result;
	}

	public void saveContentEntity(ContentEntityObject content) {
		AbstractPage page = (AbstractPage) content;
		if (page.getSpace() == null) {
			throw new IllegalArgumentException("A page needs a space: " + page.getTitle());
		}
		boolean created = page.getId() == 0;
		if (created) {
			page.setId(nextId++);
			pages.put(page.getId(), page);
			if (page.getCreationDate() == null) {
				page.setCreationDate(new Date());
			}
		}
		page.setLastModificationDate(new Date());
		Event event;
		if (page instanceof Page) {
			event = created ? new PageCreateEvent(this, (Page) page) : new PageUpdateEvent(this, (Page) page);
		} else {
			event = created ? new BlogPostCreateEvent(this, (BlogPost) page)
					: new BlogPostUpdateEvent(this, (BlogPost) page);
		}
		((EventManager) ContainerManager.getComponent("eventManager")).publishEvent(event);
	}
}
