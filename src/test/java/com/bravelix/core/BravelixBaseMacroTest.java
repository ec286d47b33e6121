/*
 * Checks how the shared macro base class reads its parameters: typed values, page and space links,
 * the choice among complex links, and users picked from groups and names. Each test runs execute
 * on a new macro with the given parameters and a display context for a page, then reads the
 * results back; the page is null where only users matter.
 */
package com.bravelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.bravelix.PluginTestCase;
import com.bravelix.core.macros.BravelixBaseMacro;
import com.bravelix.core.macros.BravelixNoBodyMacro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BravelixBaseMacroTest extends PluginTestCase {

	/**
	 * The empty anonymous body is needed because BravelixNoBodyMacro is abstract. The macro is
	 * returned after execute has received its parameters and page.
	 */
	BravelixBaseMacro macro(Page page, String... parameters) throws Exception {
		BravelixBaseMacro macro = new BravelixNoBodyMacro() {
		};
		macro.execute(params(parameters), null, new ConversionContext(page, "display"));
		return macro;
	}

	@Test
	public void readsStringsBooleansNumbersListsSizesAndUrls() throws Exception {
		BravelixBaseMacro macro = macro(space.getHomePage(), "no", "no", "zero", "0", "count", "x12", "twelve",
			"12", "size", "20", "share", "50%", "list", "a, b c", "url", "display/X", "web", "http://e.com/?a&b",
			"html", "<b>", "script", "javascript:alert(1)//http://x");
		// "no" reads as false, yet "0" reads as true.
		assertFalse(macro.booleanValue("no"));
		assertTrue(macro.booleanValue("zero"));
		assertTrue(macro.booleanValue("unset", true));
		// x12 is not a number, so the default 7 comes back.
		assertEquals(7, macro.integerValue("count", 7));
		assertEquals(12, macro.integerValue("twelve"));
		// A bare number gains px, a value with a unit such as 50% is kept, and an unset one gives
		// null unless a default is passed.
		assertEquals("20px", macro.pixelSize("size"));
		assertEquals("50%", macro.pixelSize("share"));
		assertNull(macro.pixelSize("unset"));
		assertEquals("10px", macro.pixelSize("unset", 10L));
		// listValue splits on commas and spaces while commaSeparatedListValue splits only on
		// commas, so "a, b c" gives three items versus two, trimmed.
		assertEquals(Arrays.asList("a", "b", "c"), macro.listValue("list"));
		assertEquals(Arrays.asList("a", "b c"), macro.commaSeparatedListValue("list"));
		// Relative values get the context path, here /confluence, and an http URL stays as it is.
		// A javascript: value counts as relative and is prefixed too.
		assertEquals("/confluence/display/X", macro.urlValue("url"));
		assertEquals("http://e.com/?a&b", macro.urlValue("web"));
		assertEquals("/confluence/javascript:alert(1)//http://x", macro.urlValue("script"));
		// Strings come back HTML-escaped.
		assertEquals("&lt;b&gt;", macro.stringValue("html"));
		assertEquals("MM/dd/yyyy", macro.stringValue("unset", BravelixBaseMacro.DEFAULT_DATE_FORMAT));
	}

	@Test
	public void resolvesPageAndSpaceLinks() throws Exception {
		Page projects = newPage("Projects", "", space.getHomePage());
		// @self means the macro's own page, and SPACE:Title#anchor splits into space, page and
		// anchor. A bare title resolves in the page's space, an empty title after the colon means
		// the space's home page, and an unknown title gives null. The space key is read from the
		// prefix even for a space that does not exist.
		BravelixBaseMacro macro = macro(projects, "self", "@self", "linked", "DOC:Projects#top", "bare", "Projects",
			"home", "DOC:", "missing", "DOC:Nowhere", "elsewhere", "NOPE:Page");
		assertEquals(projects, macro.pageFromValue("self", null));
		assertEquals(projects, macro.pageFromValue("linked", null));
		assertEquals("top", macro.anchorFromValue("linked"));
		assertEquals(projects, macro.pageFromValue("bare", null));
		assertEquals(space.getHomePage(), macro.pageFromValue("home", null));
		assertNull(macro.pageFromValue("missing", null));
		assertEquals("DOC", macro.spaceKeyFromValue("linked"));
		assertEquals("DOC", macro.spaceKeyFromValue("elsewhere"));
	}

	@Test
	public void complexLinksPreferThePageThenTheUrlThenTheSelector() throws Exception {
		Page projects = newPage("Projects", "", space.getHomePage());
		BravelixBaseMacro macro = macro(projects, "page", "DOC:Projects#top", "url", "http://e.com", "selector", "#x");
		// With all three set, the page wins and becomes the url with its anchor kept, and the
		// selector is dropped. A lone selector is passed through, and with none the call throws
		// MacroExecutionException.
		macro.handleComplexLinkValues("page", "url", "selector");
		assertEquals("/confluence/pages/viewpage.action?pageId=" + projects.getId() + "#top",
			macro.getVelocityContext().get("url"));
		assertNull(macro.getVelocityContext().get("selector"));
		macro = macro(projects, "selector", "#x");
		macro.handleComplexLinkValues("page", "url", "selector");
		assertEquals("#x", macro.getVelocityContext().get("selector"));
		try {
			macro(projects).handleComplexLinkValues("page", "url", "selector");
			throw new AssertionError("no link accepted");
		} catch (MacroExecutionException expected) {
		}
	}

	@Test
	public void usersComeFromGroupsAndUsersLessTheExclusions() throws Exception {
		UserAccessor users = (UserAccessor) component("userAccessor");
		GroupManager groups = (GroupManager) component("groupManager");
		ConfluenceUser alice = users.createUser("alice");
		ConfluenceUser bob = users.createUser("bob");
		users.createUser("carol");
		groups.addMembership(groups.createGroup("team"), alice);
		groups.addMembership(groups.getGroup("team"), bob);
		groups.addMembership(groups.createGroup("interns"), bob);

		// alice passes because she is named in users, bob fails because his team group is in
		// notgroups, and carol fails through notusers. With only notusers set, anyone else passes;
		// with groups set, a user outside them fails.
		BravelixBaseMacro macro = macro(null, "users", "alice", "notgroups", "team", "notusers", "carol");
		assertTrue(macro.isInUsers(alice));
		assertFalse(macro.isInUsers(bob));
		assertFalse(macro.isInUsers(users.getUserByName("carol")));
		assertTrue(macro(null, "notusers", "carol").isInUsers(bob));
		assertFalse(macro(null, "groups", "interns").isInUsers(alice));

		List<String> names = new ArrayList<String>();
		// Team members and the named users are joined, while the unknown name nobody and the
		// excluded bob drop out, leaving alice then carol. An unknown group throws.
		for (User user : macro(null, "groups", "team", "users", "carol, nobody", "notusers", "bob").usersValue()) {
			names.add(user.getName());
		}
		assertEquals(Arrays.asList("alice", "carol"), names);
		try {
			macro(null, "groups", "nogroup").usersValue();
			throw new AssertionError("unknown group accepted");
		} catch (MacroExecutionException expected) {
		}
	}
}
