/*
 * Exercises the host wrapper on a fresh host: message lookup, page lookup by SPACE:Title, label
 * syncing, and reading explicit space permissions for groups, users and anonymous access. It also
 * checks that the ordered map keeps its order when putIfAbsent is used.
 */
package com.bravelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.GroupManager;
import com.bravelix.PluginTestCase;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixOrderedMap;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ConfluenceTest extends PluginTestCase {

	@Test
	public void getTextFallsBackToTheKeyAndPassesNullThrough() {
		assertEquals("The default parent page does not exist.",
			Confluence.getText("com.bravelix.datatemplates.parent.page.does.not.exist"));
		// A string that is not a message key comes back unchanged.
		assertEquals("MM/dd/yyyy", Confluence.getText("MM/dd/yyyy"));
		assertNull(Confluence.getText(null));
	}

	@Test
	public void findsAPageFromSpaceKeyAndTitle() {
		Page page = newPage("Projects", "", null);
		assertEquals(page, Confluence.getPageFromSpaceKeyAndTitle("DOC:Projects"));
		// Without a space prefix, or for a title absent from the space, the lookup gives null
		// instead of throwing.
		assertNull(Confluence.getPageFromSpaceKeyAndTitle("Projects"));
		assertNull(Confluence.getPageFromSpaceKeyAndTitle("DOC:Elsewhere"));
	}

	@Test
	public void syncLabelsLeavesExactlyThoseLabels() {
		Page page = newPage("Projects", "", null);
		Confluence.addLabel("old", page);
		Confluence.addLabel("kept", page);
		// Two spaces between labels are accepted; old is removed, kept stays and new is added, so
		// the page ends with kept and new.
		Confluence.syncLabels(page, "kept  new");
		assertEquals("kept new", Confluence.getLabelString(page));
	}

	@Test
	public void readsTheExplicitSpacePermissions() {
		GroupManager groups = (GroupManager) component("groupManager");
		groups.createGroup("writers");
		ConfluenceUser bob = ((UserAccessor) component("userAccessor")).createUser("bob");
		Confluence.grantSpacePermissionsToGroup(Arrays.asList("VIEWSPACE", "EDITSPACE"), space, "writers");
		Confluence.grantSpacePermissions(Arrays.asList("COMMENT"), space, bob);
		Confluence.grantSpacePermissionsToAnonymous(Arrays.asList("VIEWSPACE"), space);

		assertEquals("writers", Confluence.getGroupsWithSpacePermissions("DOC").iterator().next().getName());
		assertEquals(Arrays.asList("VIEWSPACE", "EDITSPACE"),
			Confluence.getExplicitSpacePermissionsForGroup(space, Confluence.getGroup("writers")));
		// admin shows up beside bob although this test granted only bob, so admin's permission
		// comes from the host's setup.
		assertEquals(Arrays.asList("admin", "bob").toString(),
			Confluence.getUsersWithSpacePermissions("DOC").toString());
		assertEquals(Arrays.asList("COMMENT"), Confluence.getExplicitSpacePermissionsForUser(space, bob));
		assertEquals(Arrays.asList("VIEWSPACE"), Confluence.getExplicitSpacePermissionsForAnonymousUsers(space));
		// A null space yields an empty list rather than an exception.
		assertEquals(Collections.emptyList(), Confluence.getExplicitSpacePermissionsForAnonymousUsers(null));
	}

	@Test
	public void orderedMapKeepsOrderThroughPutIfAbsent() {
		BravelixOrderedMap<String, String> map = new BravelixOrderedMap<String, String>();
		map.put("zeta", "1");
		map.putIfAbsent("alpha", "2");
		// putIfAbsent on an existing key changes neither its value nor its position.
		map.putIfAbsent("zeta", "3");
		map.putIfAbsent("mid", "4");
		assertEquals(Arrays.asList("zeta", "alpha", "mid"), map.getKeysInOrder());
		assertEquals("1", map.get("zeta"));
	}
}
