/*
 * Exercises space templates end to end: uploading, checking, downloading and viewing the template
 * and definition settings, limiting those actions to administrators, showing the create-space
 * menu, listing a template's fields, and creating a space from a template or as a copy of the
 * current space. Tests upload SETTINGS or DEFINITIONS as the default user, then may switch to bob,
 * who is refused. Creation tests first build the TPL space with templateSpace, whose placeholders
 * such as [[Team]] the new space must show filled in.
 */
package com.bravelix.datatemplates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.PluginLoader;
import com.atlassian.user.GroupManager;
import com.bravelix.PluginTestCase;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.datatemplates.actions.DownloadSpaceTemplatesAction;
import com.bravelix.datatemplates.actions.TemplateFieldsAction;
import com.bravelix.datatemplates.actions.ViewSpaceDefinitionsAction;
import com.bravelix.datatemplates.actions.ViewSpaceTemplatesAction;
import com.bravelix.datatemplates.model.AccessPermission;
import com.bravelix.datatemplates.model.SpaceDefinitionSettings;
import com.bravelix.datatemplates.model.SpaceTemplate;
import com.bravelix.datatemplates.model.SpaceTemplateSettings;
import com.bravelix.example.MultipartRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

public class SpaceTemplatesTest extends PluginTestCase {
	/**
	 * Project names a field, unknown, and an access list, Missing, that are not defined; the view
	 * test expects both to be left out. [[Team]] in the access list and categories is filled from
	 * the field value when a space is created.
	 */
	static final String SETTINGS = "{\"pageMetadata\": [\"page.meta\"], \"spaceMetadata\": [\"space.meta\"],"
		+ " \"createSpaceGroups\": [\"leads\"], \"accessLists\": [{\"name\": \"Team\", \"permissions\": ["
		+ "{\"type\": \"Group\", \"name\": \"[[Team]]\", \"grant\": [\"ALL\"]}, {\"type\": \"anonymous\", \"grant\": [\"VIEWSPACE\"]}]},"
		+ " {\"name\": \"Auditors\", \"permissions\": [{\"type\": \"user\", \"name\": \"bob\", \"grant\": [\"VIEWSPACE\"]}]}],"
		+ " \"templateFields\": [{\"id\": \"team\", \"name\": \"Team\", \"required\": true}],"
		+ " \"spaceTemplates\": [{\"name\": \"Project\", \"description\": \"Projects\", \"templateSpaceKey\": \"TPL\","
		+ " \"spaceCategories\": \"projects, [[Team]]\", \"templateFields\": [\"team\", \"unknown\"],"
		+ " \"access\": [\"Team\", \"Auditors\", \"Missing\"]}, {\"name\": \"Archive\", \"description\": \"Old\","
		+ " \"templateSpaceKey\": \"TPL\", \"templateFields\": [], \"access\": []}]}";
	/**
	 * Zeta is listed before Alpha so that sorting by name, not file order, shows in the view test.
	 */
	static final String DEFINITIONS = "{\"spaceDefinitions\": [{\"name\": \"Zeta\", \"key\": \"Z\", \"description\": \"\","
		+ " \"spaceTemplate\": \"Project\"}, {\"name\": \"Alpha\", \"key\": \"A\", \"description\": \"\", \"spaceTemplate\": \"Project\"}]}";

	/**
	 * Not an administrator; the current user in the permission tests and the user the Auditors
	 * access list grants VIEWSPACE to.
	 */
	ConfluenceUser bob;

	@Before
	public void addUsers() {
		// Group red must exist so that the Team value red names a real group when the Project
		// access list grants it permissions.
		bob = ((UserAccessor) component("userAccessor")).createUser("bob");
		((GroupManager) component("groupManager")).createGroup("red");
	}

	PluginLoader.ActionResult upload(String action, String content) throws Exception {
		return plugin.runAction(action, params(), MultipartRequest.post("file", "settings.json", content));
	}

	/**
	 * Builds template space TPL with placeholders in titles, bodies and labels, two ordered child
	 * pages, a top-level page, a blog post, labels, a theme, metadata properties and an
	 * attachment, so the creation test can check that each is copied.
	 */
	Space templateSpace() throws Exception {
		Space tpl = Confluence.createPrivateSpace("TPL", "Templates", "");
		Page home = tpl.getHomePage();
		// [[SPACE KEY]] is not a template field; it becomes the new space's key, giving Welcome
		// red to RED.
		Confluence.savePageTitleAndBody(home, "[[Team]] home", "Welcome [[Team]] to [[SPACE KEY]]", null, false, null);
		// Position 2 here and 1 for Risks put Risks first among the home page's children in the
		// created space.
		Page plan = Confluence.createPage(tpl, "Plan for [[Team]]", "[[Goal]]", false, home, null, null, 2);
		Confluence.createPage(tpl, "Risks", "none", false, home, null, null, 1);
		// No parent: this page must stay at the top level of the created space.
		Confluence.createPage(tpl, "Top [[Team]]", "top", false, null);
		Confluence.createBlogPost(tpl, "[[Team]] news", "news", Calendar.getInstance());
		Confluence.addLabel("plan", plan);
		Confluence.addSpaceLabels(Arrays.asList("tpl-[[Team]]"), tpl);
		Confluence.setSpaceThemeKey(tpl, "dark");
		ContentPropertyManager properties = (ContentPropertyManager) component("contentPropertyManager");
		// space.meta and page.meta are the keys SETTINGS lists under spaceMetadata and
		// pageMetadata, so the created space must carry them.
		properties.setTextProperty(tpl, "space.meta", "s");
		properties.setTextProperty(plan, "page.meta", "p");
		((AttachmentManager) component("attachmentManager")).saveAttachment(
			new Attachment("a.txt", "text/plain", plan), new ByteArrayInputStream("data".getBytes()));
		return tpl;
	}

	@Test
	public void spaceTemplateSettingsAreUploadedCheckedDownloadedAndViewed() throws Exception {
		assertEquals("success", upload("upload-space-templates", SETTINGS).result);
		// Renaming pageMetadata makes the settings invalid; the refused upload must leave the
		// first upload's templates in place, in file order.
		PluginLoader.ActionResult refused = upload("upload-space-templates", SETTINGS.replace("pageMetadata", "x"));
		assertEquals("error", refused.result);
		assertEquals(Arrays.asList("Project", "Archive"), SpaceTemplateSettings.getSpaceTemplates().getKeysInOrder());

		DownloadSpaceTemplatesAction download = (DownloadSpaceTemplatesAction) run("download-space-templates").action;
		// The download writes the stored settings text to this temporary file; equality with
		// SETTINGS shows the refused upload replaced nothing.
		File file = BravelixFile.getConfluenceTempDirectoryPath("space-templates.json");
		assertEquals(SETTINGS, BravelixFile.readFile(file));
		// The gate keeper is asked about the path without its content-type query and must let the
		// current user fetch it.
		String path = download.getDownloadPath().replace("?contentType=application/json", "");
		assertTrue(((GateKeeper) component("gateKeeper")).isAccessPermitted(path, Confluence.getConfluenceUser()));

		PluginLoader.ActionResult view = run("view-space-templates");
		ViewSpaceTemplatesAction action = (ViewSpaceTemplatesAction) view.action;
		SpaceTemplate project = action.getSpaceTemplates().get("Project");
		// Missing and unknown are dropped and names are sorted, so Auditors precedes Team; among
		// categories [[Team]] precedes projects because [ (0x5B) sorts before lower-case letters
		// (0x61 and up).
		assertEquals("Auditors, Team", action.sortedAccessNames(project));
		assertEquals("[[Team]], projects", action.sortedCategoryNames(project));
		assertEquals("team", action.fieldIds(project));
		assertTrue(view.html, view.html.contains("Auditors, Team"));
	}

	@Test
	public void settingsActionsAreForAdministratorsOnly() throws Exception {
		AuthenticatedUserThreadLocal.set(bob);
		for (String action : Arrays.asList("view-space-templates", "download-space-templates", "view-space-definitions",
			"download-space-definitions")) {
			PluginLoader.ActionResult result = run(action);
			assertEquals("error", result.result);
			assertTrue(result.html.contains(Confluence.getText("com.bravelix.datatemplates.insufficient.permissions")));
		}
		assertEquals("error", upload("upload-space-templates", SETTINGS).result);
		assertEquals("error", upload("upload-space-definitions", DEFINITIONS).result);
		assertTrue(SpaceTemplateSettings.getSpaceTemplates().isEmpty());
	}

	@Test
	public void createSpaceMenuNeedsThePermissionOrASettingsGroup() throws Exception {
		// Uploaded before switching to bob, who may not upload; leads is the createSpaceGroups
		// entry of SETTINGS, so joining it shows the menu item.
		upload("upload-space-templates", SETTINGS);
		AuthenticatedUserThreadLocal.set(bob);
		WebInterfaceContext context = new WebInterfaceContext(space.getHomePage());
		assertFalse(plugin.webItems(context).contains("create-space"));
		GroupManager groups = (GroupManager) component("groupManager");
		groups.addMembership(groups.createGroup("leads"), bob);
		assertTrue(plugin.webItems(context).contains("create-space"));
	}

	@Test
	public void spaceDefinitionsAreUploadedDownloadedAndViewedByName() throws Exception {
		// A definition whose key field is renamed to k must be refused.
		assertEquals("error", upload("upload-space-definitions", DEFINITIONS.replace("\"key\"", "\"k\"")).result);
		assertEquals("success", upload("upload-space-definitions", DEFINITIONS).result);
		ViewSpaceDefinitionsAction view = (ViewSpaceDefinitionsAction) run("view-space-definitions").action;
		// Alpha's key A precedes Zeta's key Z: definitions are ordered by name, not by file order.
		assertEquals(Arrays.asList("A", "Z"), view.getSpaceKeysSortedByName());
		run("download-space-definitions");
		assertEquals(DEFINITIONS, BravelixFile.readFile(BravelixFile.getConfluenceTempDirectoryPath("space-definitions.json")));
	}

	@Test
	public void anUploadThatCannotReplaceTheSettingsIsAnError() throws Exception {
		// mkdirs turns the settings file path into a directory with a child, so the upload cannot
		// write the settings there and must report an error.
		assertTrue(new File(SpaceTemplateSettings.getSpaceTemplatesFile(), "in-the-way").mkdirs());
		assertEquals("error", upload("upload-space-templates", SETTINGS).result);
		assertTrue(new File(SpaceDefinitionSettings.getSpaceDefinitionsFile(), "in-the-way").mkdirs());
		assertEquals("error", upload("upload-space-definitions", DEFINITIONS).result);
	}

	@Test
	public void choosingATemplateShowsItsFieldsSettingsFirst() throws Exception {
		// The template space has to exist before Project's fields can be read from it.
		templateSpace();
		upload("upload-space-templates", SETTINGS);
		assertTrue(run("choose-space-template").html.contains("Archive"));
		TemplateFieldsAction fields = (TemplateFieldsAction) run("space-template-fields", "loadContext", "Project").action;
		// The template's own field ids come first (team; unknown is dropped), then the
		// placeholders found in TPL's content, Team and Goal.
		assertEquals(Arrays.asList("team", "Team", "Goal"), fields.getSpaceTemplateFields().getKeysInOrder());
	}

	@Test
	public void createsASpaceFromATemplate() throws Exception {
		Space tpl = templateSpace();
		upload("upload-space-templates", SETTINGS);
		// Team=red fills every [[Team]] and Goal=win fills [[Goal]].
		PluginLoader.ActionResult created = run("create-space-from-template", "templateName", "Project", "spaceName",
			"Red team", "spaceKey", "RED", "spaceDescription", "", "values",
			"[{\"name\": \"Team\", \"value\": \"red\"}, {\"name\": \"Goal\", \"value\": \"win\"}]");
		Space red = Confluence.getSpace("RED");
		Page home = red.getHomePage();
		assertEquals(created.action.getActionErrors().toString(), "success", created.result);
		assertEquals("red home", home.getTitle());
		assertEquals("Welcome red to RED", home.getBodyAsString());
		// Children come in position order: Risks (1) before Plan for red (2).
		Page plan = Confluence.getPermittedChildren(home).get(1);
		assertEquals("Risks", Confluence.getPermittedChildren(home).get(0).getTitle());
		assertEquals("Plan for red", plan.getTitle());
		assertEquals("win", plan.getBodyAsString());
		assertEquals("plan", Confluence.getLabelString(plan));
		assertEquals("p", ((ContentPropertyManager) component("contentPropertyManager")).getTextProperty(plan, "page.meta"));
		assertEquals("a.txt", ((AttachmentManager) component("attachmentManager")).getLatestVersionsOfAttachments(plan)
			.get(0).getFileName());
		assertNull(((Page) Confluence.getPage(red, "Top red")).getParent());
		BlogPost news = Confluence.getAllBlogPosts(red).get(0);
		assertEquals("red news", news.getTitle());
		// tpl-red is the template's space label filled in; projects and red come from
		// spaceCategories, split at the comma.
		assertEquals("tpl-red projects red", Confluence.getLabelString(red));
		// Team's ALL grant to group [[Team]] reaches red as every space permission; Auditors gives
		// bob VIEWSPACE, and the anonymous entry gives VIEWSPACE.
		assertEquals(Confluence.allSpacePermissions(), Confluence.getExplicitSpacePermissionsForGroup(red, Confluence.getGroup("red")));
		assertEquals(Arrays.asList("VIEWSPACE"), Confluence.getExplicitSpacePermissionsForUser(red, bob));
		assertEquals(Arrays.asList("VIEWSPACE"), Confluence.getExplicitSpacePermissionsForAnonymousUsers(red));
		assertEquals("dark", Confluence.getSpaceThemeKey(red));
		assertEquals("s", ((ContentPropertyManager) component("contentPropertyManager")).getTextProperty(red, "space.meta"));
		assertTrue(created.html.contains(Confluence.getPageURL(home)));
		// A second request with the key RED already taken and no spaceName must fail.
		assertEquals("error", run("create-space-from-template", "templateName", "Project", "spaceKey", "RED",
			"values", "[]").result);
		// Values that are not JSON, or an entry without a value, must fail before any space is
		// made, so BLUE never exists.
		for (String values : Arrays.asList("not json", "[{\"name\": \"Team\"}]")) {
			assertEquals("error", run("create-space-from-template", "templateName", "Project", "spaceName", "Blue",
				"spaceKey", "BLUE", "values", values).result);
			assertNull(Confluence.getSpace("BLUE"));
		}
	}

	@Test
	public void copiesTheCurrentSpaceWithItsPermissions() throws Exception {
		// Grants set on the current space beforehand, to check that the copy carries group, user
		// and anonymous permissions in the same order.
		Confluence.grantSpacePermissionsToGroup(Arrays.asList("VIEWSPACE", "EDITSPACE"), space, "red");
		Confluence.grantSpacePermissions(Arrays.asList("COMMENT"), space, bob);
		Confluence.grantSpacePermissionsToAnonymous(Arrays.asList("VIEWSPACE"), space);
		newPage("Projects", "all", space.getHomePage());
		// @copy-space copies the space named by currentSpaceKey instead of a template, so no
		// values are passed.
		assertEquals("success", run("create-space-from-template", "templateName", "@copy-space", "currentSpaceKey", "DOC",
			"spaceName", "Copy", "spaceKey", "COPY").result);
		Space copy = Confluence.getSpace("COPY");
		assertEquals("Copy Home", copy.getHomePage().getTitle());
		assertEquals("all", Confluence.getPage(copy, "Projects").getBodyAsString());
		assertEquals(Arrays.asList("VIEWSPACE", "EDITSPACE"), Confluence.getExplicitSpacePermissionsForGroup(copy, Confluence.getGroup("red")));
		assertEquals(Arrays.asList("COMMENT"), Confluence.getExplicitSpacePermissionsForUser(copy, bob));
		assertEquals(Arrays.asList("VIEWSPACE"), Confluence.getExplicitSpacePermissionsForAnonymousUsers(copy));
	}

	@Test
	public void accessPermissionAllExpandsToEverySpacePermission() {
		// Only upper-case ALL expands; lower-case all is kept as a literal permission name.
		assertEquals(Confluence.allSpacePermissions(), new AccessPermission("group", "g", Arrays.asList("ALL")).getPermissions());
		assertEquals(Arrays.asList("all"), new AccessPermission("group", "g", Arrays.asList("all")).getPermissions());
	}
}
