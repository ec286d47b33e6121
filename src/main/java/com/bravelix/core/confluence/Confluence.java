/*
 * Wraps the host's services behind static methods, grouped as components, users and groups,
 * permissions, spaces, pages and host helpers. Each component is fetched by name from
 * ContainerManager on every call and never kept in a field, so the methods always use whatever
 * container is current. Methods that depend on the user read the logged-in user from
 * AuthenticatedUserThreadLocal and so act for whoever the serving thread has set. Many getters
 * pass null through, returning null or an empty list, while the methods that write dereference
 * their page or space at once.
 */
package com.bravelix.core.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.webwork.ServletActionContext;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Static facade over the host: its components come from the container, the user from the
 * thread that serves the request.
 */
public class Confluence {

	/*
	 * COMPONENTS
	 */

	protected static AttachmentManager getAttachmentManager() {
		// Like every getter in this group, it looks the component up by its registered name on
		// each call; the cast fails if that name holds a different type.
		return (AttachmentManager) ContainerManager.getComponent("attachmentManager");
	}

	protected static ContentPropertyManager getContentPropertyManager() {
		return (ContentPropertyManager) ContainerManager.getComponent("contentPropertyManager");
	}

	public static GroupManager getGroupManager() {
		return (GroupManager) ContainerManager.getComponent("groupManager");
	}

	protected static LabelManager getLabelManager() {
		return (LabelManager) ContainerManager.getComponent("labelManager");
	}

	protected static PageManager getPageManager() {
		return (PageManager) ContainerManager.getComponent("pageManager");
	}

	protected static SpaceManager getSpaceManager() {
		return (SpaceManager) ContainerManager.getComponent("spaceManager");
	}

	protected static SpacePermissionManager getSpacePermissionManager() {
		return (SpacePermissionManager) ContainerManager.getComponent("spacePermissionManager");
	}

	/*
	 * USERS AND GROUPS
	 */

	public static ConfluenceUser getConfluenceUser() {
		// Null when no user is set on this thread; the permission checks that call this pass that
		// null on unchanged.
		return AuthenticatedUserThreadLocal.get();
	}

	public static ConfluenceUser getConfluenceUser(String name) {
		return ((UserAccessor) ContainerManager.getComponent("userAccessor")).getUserByName(name);
	}

	public static Group getGroup(String name) {
		try {
			// An EntityException from the group store becomes null, so callers treat a failed
			// lookup like an unknown group.
			return getGroupManager().getGroup(name);
		} catch (EntityException ex) {
			return null;
		}
	}

	public static boolean isGroupMember(List<String> groupNames) {
		return isGroupMember(getConfluenceUser(), groupNames);
	}

	public static boolean isGroupMember(User user, List<String> groupNames) {
		// Stops at the first group the user belongs to; an empty list gives false.
		for (String groupName : groupNames) {
			if (getGroupManager().hasMembership(getGroup(groupName), user)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unknown names are left out.
	 */
	public static List<User> usersFromNames(List<String> names) throws EntityException {
		// Keeps the order of names, so a name listed twice gives the user twice.
		List<User> users = new ArrayList<User>();
		for (String name : names) {
			User user = getConfluenceUser(name);
			if (user != null) {
				users.add(user);
			}
		}
		return users;
	}

	/*
	 * PERMISSIONS
	 */

	public static List<String> allSpacePermissions() {
		// A new list each time, so callers can change it without touching the shared constant.
		return new ArrayList<String>(SpacePermission.GENERIC_SPACE_PERMISSIONS);
	}

	public static boolean canCreateSpace() {
		// The null space makes this the global create-space permission.
		return getSpacePermissionManager().hasPermission(SpacePermission.CREATE_SPACE, null,
			getConfluenceUser());
	}

	/**
	 * The types granted in the space to exactly that group, or user, or to anonymous users when
	 * both are null.
	 */
	protected static List<String> getExplicitSpacePermissions(Space space, String group, ConfluenceUser user) {
		List<String> types = new ArrayList<String>();
		for (SpacePermission permission : getSpacePermissions(space)) {
			// An entry counts only when both its group and its user name equal the ones asked for,
			// so a group query, with a null user, skips entries granted to users, and the reverse.
			if (BravelixString.equal(group, permission.getGroup()) && BravelixString.equal(
				user == null ? null : user.getName(),
				permission.getUser() == null ? null : permission.getUser().getName())) {
				types.add(permission.getType());
			}
		}
		return types;
	}

	public static List<String> getExplicitSpacePermissionsForAnonymousUsers(Space space) {
		return getExplicitSpacePermissions(space, null, null);
	}

	public static List<String> getExplicitSpacePermissionsForGroup(Space space, Group group) {
		// group must not be null, because its name is read directly.
		return getExplicitSpacePermissions(space, group.getName(), null);
	}

	public static List<String> getExplicitSpacePermissionsForUser(Space space, ConfluenceUser user) {
		return getExplicitSpacePermissions(space, null, user);
	}

	public static Collection<Group> getGroupsWithSpacePermissions(String spaceKey) {
		// The LinkedHashSet drops repeats and keeps the order in which the permissions come back;
		// a group name that no longer resolves is left out.
		Set<Group> groups = new LinkedHashSet<Group>();
		for (SpacePermission permission : getSpacePermissions(getSpace(spaceKey))) {
			Group group = permission.getGroup() == null ? null : getGroup(permission.getGroup());
			if (group != null) {
				groups.add(group);
			}
		}
		return groups;
	}

	public static Collection<ConfluenceUser> getUsersWithSpacePermissions(String spaceKey) {
		// Repeats are dropped by the users' equals, in first-seen order; group and anonymous
		// entries have no user and are skipped.
		Set<ConfluenceUser> users = new LinkedHashSet<ConfluenceUser>();
		for (SpacePermission permission : getSpacePermissions(getSpace(spaceKey))) {
			if (permission.getUser() != null) {
				users.add(permission.getUser());
			}
		}
		return users;
	}

	/**
	 * Grants the permissions to the logged-in user.
	 */
	public static void grantSpacePermissions(List<String> permissions, Space space) {
		grantSpacePermissions(permissions, space, getConfluenceUser());
	}

	/**
	 * Grants nothing for a null user, so an unknown name never becomes anonymous access.
	 */
	public static void grantSpacePermissions(List<String> permissions, Space space, ConfluenceUser user) {
		if (user != null) {
			grantSpacePermissions(permissions, space, null, user);
		}
	}

	/**
	 * Saves the permissions for the group, or the user, or anonymous users when both are null.
	 */
	protected static void grantSpacePermissions(List<String> permissions, Space space, String group,
		ConfluenceUser user) {
		// Saves one SpacePermission per type: an empty list saves nothing, and a repeated type is
		// saved again.
		for (String type : permissions) {
			getSpacePermissionManager().savePermission(new SpacePermission(type, space, group, user));
		}
	}

	public static void grantSpacePermissionsToAnonymous(List<String> permissions, Space space) {
		grantSpacePermissions(permissions, space, null, null);
	}

	public static void grantSpacePermissionsToGroup(List<String> permissions, Space space, String group) {
		grantSpacePermissions(permissions, space, group, null);
	}

	/**
	 * A space's own permissions; none for no space.
	 */
	protected static List<SpacePermission> getSpacePermissions(Space space) {
		// A null space gives a new empty list, so loops over it simply do nothing.
		return space == null ? new ArrayList<SpacePermission>()
			: getSpacePermissionManager().getPermissions(space);
	}

	public static boolean isConfluenceAdministrator() {
		// Asked with a null space, so only a global grant counts.
		return getSpacePermissionManager().hasPermission(SpacePermission.ADMINISTER_CONFLUENCE, null,
			getConfluenceUser());
	}

	/*
	 * SPACES
	 */

	public static void addSpaceLabels(List<String> labels, Space space) {
		for (String label : labels) {
			// Entries rejected by BravelixString.isSet are skipped and the rest are trimmed, so "
			// project " is added as "project".
			if (BravelixString.isSet(label)) {
				getLabelManager().addLabel(space, label.trim());
			}
		}
	}

	public static void copySpaceMetadata(Space fromSpace, Space toSpace, List<String> keys) {
		copyMetadata(fromSpace, toSpace, keys);
	}

	protected static void copyMetadata(Object from, Object to, List<String> keys) {
		for (String key : keys) {
			// A key the source lacks comes back null and is skipped, so the target keeps its own
			// value under that key.
			String value = getContentPropertyManager().getTextProperty(from, key);
			if (value != null) {
				getContentPropertyManager().setTextProperty(to, key, value);
			}
		}
	}

	/**
	 * A new space with its home page, where only the logged-in user is permitted.
	 */
	public static Space createPrivateSpace(String key, String name, String description) {
		return getSpaceManager().createPrivateSpace(key, name, description, getConfluenceUser());
	}

	public static String getLabelString(Space space) {
		// The labels are joined by BravelixList.join in the order the label manager returns them.
		return new BravelixList<String>(getLabelManager().getLabels(space)).join();
	}

	public static Space getSpace(AbstractPage page) {
		return page == null ? null : page.getSpace();
	}

	public static Space getSpace(String key) {
		return getSpaceManager().getSpace(key);
	}

	public static Page getSpaceHomePage(Space space) {
		return space == null ? null : space.getHomePage();
	}

	public static Page getSpaceHomePage(String spaceKey) {
		return getSpaceHomePage(getSpace(spaceKey));
	}

	public static String getSpaceThemeKey(Space space) {
		// space must not be null; only its key is passed to the theme manager.
		return ((ThemeManager) ContainerManager.getComponent("themeManager")).getSpaceThemeKey(space.getKey());
	}

	public static void setSpaceThemeKey(Space space, String themeKey) {
		((ThemeManager) ContainerManager.getComponent("themeManager")).setSpaceTheme(space.getKey(), themeKey);
	}

	/*
	 * PAGES
	 */

	public static void addLabel(String label, AbstractPage page) {
		getLabelManager().addLabel(page, label);
	}

	public static void copyAttachments(AbstractPage fromPage, AbstractPage toPage) throws IOException {
		// Copies only the newest version of each attachment, as a new attachment on the target
		// with the same file name and content type.
		for (Attachment attachment : getAttachmentManager().getLatestVersionsOfAttachments(fromPage)) {
			getAttachmentManager().saveAttachment(
				new Attachment(attachment.getFileName(), attachment.getContentType(), toPage),
				getAttachmentManager().getAttachmentData(attachment));
		}
	}

	public static void copyPageMetadata(AbstractPage fromPage, AbstractPage toPage, List<String> keys) {
		copyMetadata(fromPage, toPage, keys);
	}

	public static BlogPost createBlogPost(Space space, String title, String body, Calendar postingDate) {
		BlogPost blogPost = new BlogPost();
		blogPost.setPostingDate(postingDate);
		// Sets the posting date first; save then fills in the space, title, body, the logged-in
		// user as creator and the current time as creation date.
		return (BlogPost) save(blogPost, space, title, body, null, null);
	}

	public static Page createPage(Space space, String title, String body, boolean notifyWatchers, Page parent) {
		// Passes null for creator, date and position, so save supplies the logged-in user and the
		// current time.
		return createPage(space, title, body, notifyWatchers, parent, null, null, null);
	}

	/**
	 * Saves a new page under the parent, at the top level for none. A null creator is the
	 * logged-in user, a null date now.
	 */
	public static Page createPage(Space space, String title, String body, boolean notifyWatchers,
		Page parent, ConfluenceUser creator, Date creationDate, Integer position) {
		Page page = new Page();
		// Parent and position are set before save, so all fields go into its single
		// saveContentEntity call.
		page.setParentPage(parent);
		page.setPosition(position);
		return (Page) save(page, space, title, body, creator, creationDate);
	}

	protected static AbstractPage save(AbstractPage page, Space space, String title, String body,
		ConfluenceUser creator, Date creationDate) {
		page.setSpace(space);
		page.setTitle(title);
		page.setBodyAsString(body);
		page.setCreator(creator == null ? getConfluenceUser() : creator);
		// The default date is taken when save runs, so it is the moment of saving.
		page.setCreationDate(creationDate == null ? new Date() : creationDate);
		getPageManager().saveContentEntity(page);
		return page;
	}

	public static List<BlogPost> getAllBlogPosts(Space space) {
		return getPageManager().getBlogPosts(space);
	}

	public static List<Page> getAllPages(Space space) {
		return getPageManager().getPages(space);
	}

	public static String getBodyAsString(AbstractPage page) {
		return page == null ? null : page.getBodyAsString();
	}

	public static String getLabelString(AbstractPage page) {
		return new BravelixList<String>(getLabelManager().getLabels(page)).join();
	}

	public static AbstractPage getPage(Space space, String title) {
		// A null space gives null before the page manager is reached.
		return space == null ? null : getPage(space.getKey(), title);
	}

	public static AbstractPage getPage(String spaceKey, String title) {
		return getPageManager().getPage(spaceKey, title);
	}

	/**
	 * "KEY:Title" gives that page; anything else null.
	 */
	public static Page getPageFromSpaceKeyAndTitle(String spaceKeyAndTitle) {
		// Null input, or input without a colon, gives null without a lookup. The split is at the
		// first colon and both halves are trimmed: " DOC : Projects " looks up page "Projects" in
		// space "DOC", and "DOC:A:B" looks up the title "A:B".
		if (spaceKeyAndTitle == null || spaceKeyAndTitle.indexOf(':') == -1) {
			return null;
		}
		int colon = spaceKeyAndTitle.indexOf(':');
		return getPageManager().getPage(spaceKeyAndTitle.substring(0, colon).trim(),
			spaceKeyAndTitle.substring(colon + 1).trim());
	}

	public static AbstractPage getPageOrBlogPost(long id) {
		return getPageManager().getAbstractPage(id);
	}

	public static AbstractPage getPageOrBlogPost(String id) {
		return getPageOrBlogPost(BravelixNumber.longValue(id));
	}

	public static String getPageURL(AbstractPage page) {
		// The context path from the base URL is prefixed to the page's own path; with a base URL
		// ending in "/wiki", the URL starts with "/wiki".
		return page == null ? null : getContextPath() + page.getUrlPath();
	}

	public static String getPageURL(String pageId) {
		return getPageURL(getPageOrBlogPost(pageId));
	}

	/**
	 * The children the logged-in user may view, in position order.
	 */
	public static List<Page> getPermittedChildren(Page page) {
		// page must not be null; its children pass through the same filter and sort as the
		// top-level pages.
		return permitted(page.getChildren());
	}

	/**
	 * The top-level pages of the space that the logged-in user may view, in position order.
	 */
	public static List<Page> getPermittedChildren(Space space) {
		List<Page> topLevel = new ArrayList<Page>();
		// Scans every page of the space and keeps only those with no parent.
		for (Page page : getAllPages(space)) {
			if (page.getParent() == null) {
				topLevel.add(page);
			}
		}
		return permitted(topLevel);
	}

	protected static List<Page> permitted(List<Page> pages) {
		List<Page> permitted = new ArrayList<Page>();
		for (Page page : pages) {
			// Checked with VIEW_SPACE on the page's space, so the current user keeps or loses all
			// pages of one space together.
			if (getSpacePermissionManager().hasPermission(SpacePermission.VIEW_SPACE, page.getSpace(),
				getConfluenceUser())) {
				permitted.add(page);
			}
		}
		// A null position sorts as Integer.MAX_VALUE, after every set position. Comparing with <
		// and > rather than subtracting avoids overflow at that value, and Collections.sort is
		// stable, so pages with equal positions keep their order. Positions 2, null, 0 come out as
		// 0, 2, null.
		Collections.sort(permitted, new Comparator<Page>() {
			public int compare(Page a, Page b) {
				int positionA = a.getPosition() == null ? Integer.MAX_VALUE : a.getPosition();
				int positionB = b.getPosition() == null ? Integer.MAX_VALUE : b.getPosition();
				return positionA < positionB ? -1 : positionA > positionB ? 1 : 0;
			}
		});
		return permitted;
	}

	public static String getRawData(String key, AbstractPage page) {
		// A null page gives null without asking the property manager.
		return page == null ? null : getContentPropertyManager().getTextProperty(page, key);
	}

	public static String getSpaceKey(AbstractPage page) {
		return page == null ? null : page.getSpaceKey();
	}

	public static String getTitle(AbstractPage page) {
		return page == null ? null : page.getTitle();
	}

	public static boolean hasLabel(AbstractPage page, String label) {
		return getLabelManager().getLabels(page).contains(label);
	}

	public static void savePage(AbstractPage page, String body, String versionComment, boolean notifyWatchers) {
		// Changes the given page object in place, then writes body and version comment in one
		// save.
		page.setBodyAsString(body);
		page.setVersionComment(versionComment);
		getPageManager().saveContentEntity(page);
	}

	public static void savePageTitle(AbstractPage page, String title) {
		page.setTitle(title);
		getPageManager().saveContentEntity(page);
	}

	public static void savePageTitleAndBody(Page page, String title, String body, String versionComment,
		boolean notifyWatchers, Integer position) {
		// Title and position are set first, then savePage writes them together with the body in
		// one save.
		page.setTitle(title);
		page.setPosition(position);
		savePage(page, body, versionComment, notifyWatchers);
	}

	/**
	 * A null value removes the key.
	 */
	public static void saveRawData(String key, String value, AbstractPage page) {
		getContentPropertyManager().setTextProperty(page, key, value);
	}

	/**
	 * Makes the page hold exactly the labels in the space-separated string.
	 */
	public static void syncLabels(AbstractPage page, String labels) {
		List<String> wanted = BravelixString.split(labels);
		// The current labels are copied into a new list first, so removing labels does not alter
		// the collection being looped over. Then every wanted label is added, including ones
		// already present: current "a b" and wanted "b c" remove "a" and add "b" and "c".
		for (String label : new ArrayList<String>(getLabelManager().getLabels(page))) {
			if (!wanted.contains(label)) {
				getLabelManager().removeLabel(page, label);
			}
		}
		for (String label : wanted) {
			addLabel(label, page);
		}
	}

	/*
	 * HOST
	 */

	public static void encodeMap(Map map) {
		// Values are replaced in place through Map.Entry.setValue; values that are not Strings
		// stay as they are, and a map whose entries reject setValue throws
		// UnsupportedOperationException.
		for (Object entry : map.entrySet()) {
			Map.Entry mapEntry = (Map.Entry) entry;
			if (mapEntry.getValue() instanceof String) {
				mapEntry.setValue(GeneralUtil.htmlEncode((String) mapEntry.getValue()));
			}
		}
	}

	public static String getBaseUrl() {
		return ((SettingsManager) ContainerManager.getComponent("settingsManager")).getBaseUrl();
	}

	public static String getContextPath() {
		try {
			return new URL(getBaseUrl()).getPath();
		} catch (MalformedURLException ex) {
			return "";
		}
	}

	public static HttpServletRequest getServletRequest() {
		return ServletActionContext.getRequest();
	}

	/**
	 * A key with no text gives the key itself; null gives null.
	 */
	public static String getText(String key) {
		return getText(key, new Object[0]);
	}

	public static String getText(String key, Object[] args) {
		return ((I18NBean) ContainerManager.getComponent("i18NBean")).getText(key, args);
	}

	/**
	 * Compares dotted version numbers, so "5.10" is later than "5.9".
	 */
	public static boolean isConfluenceVersionAtLeast(String version) {
		String[] wanted = version.split("\\.");
		String[] actual = GeneralUtil.getVersionNumber().split("\\.");
		// Each dotted part is compared as a number and missing parts count as 0. Wanted "5.10"
		// against host "5.9": 5 equals 5, then 9 is below 10, so the result is false. Wanted "5"
		// against host "5.0.0" finds no difference and gives true.
		for (int i = 0; i < Math.max(wanted.length, actual.length); i++) {
			long want = i < wanted.length ? BravelixNumber.longValue(wanted[i]) : 0;
			long have = i < actual.length ? BravelixNumber.longValue(actual[i]) : 0;
			if (have != want) {
				return have > want;
			}
		}
		return true;
	}

	public static GenericLinkParser parseLink(String link) {
		return new GenericLinkParser(link);
	}
}
