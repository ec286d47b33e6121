/*
 * Runs the data-templates plugin from start to finish inside a host built in the same process.
 * startHost prepares a fresh home folder, container, administrator and space, and then main drives
 * the plugin through its PluginLoader in five numbered steps, printing each outcome. Later steps
 * rest on earlier ones: the Projects page is the parent that the template body names as
 * DOC:Projects, the template's id feeds the create-page actions, and the created page is then
 * found by the title those actions are expected to give it. Every call runs as the administrator
 * that startHost sets on the thread, so startHost must run first.
 */
package com.bravelix.example;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.PluginLoader;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.datatemplates.extractor.DataTemplateExtractor;
import com.bravelix.datatemplates.model.SpaceDefinitionSettings;
import com.bravelix.datatemplates.model.SpaceTemplateSettings;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.document.Document;

/**
 * Does the Confluence host's part, on the stand-in in stubs/, and drives the plugin's classes as
 * its descriptor names them, printing what each step gives back.
 */
public class DataTemplatesExample {

	/**
	 * Declares fields in two notations, a bracket shorthand and a data-template-field macro, and
	 * adds a data-template-defaults macro. Its parent-page value uses the KEY:Title form that
	 * Confluence.getPageFromSpaceKeyAndTitle splits at the first colon, and its page-title holds
	 * the [[Customer]] placeholder.
	 */
	static final String TEMPLATE_BODY = "<p>Customer: [[Customer*||text||Who the project is for]]</p>"
		+ "<p>Budget: <ac:structured-macro ac:name=\"data-template-field\">"
		+ "<ac:parameter ac:name=\"name\">Budget</ac:parameter>"
		+ "<ac:parameter ac:name=\"type\">decimal</ac:parameter></ac:structured-macro></p>"
		+ "<ac:structured-macro ac:name=\"data-template-defaults\">"
		+ "<ac:parameter ac:name=\"parent-page\">DOC:Projects</ac:parameter>"
		+ "<ac:parameter ac:name=\"page-title\">Project [[Customer]]</ac:parameter>"
		+ "<ac:parameter ac:name=\"labels\">project</ac:parameter></ac:structured-macro>";

	/**
	 * The single space template refers to the field id "customer" and the access list "Readers" by
	 * name. That list grants VIEWSPACE to anonymous users, which step 5 checks on the new space.
	 */
	static final String SPACE_TEMPLATES = "{\"pageMetadata\": [], \"spaceMetadata\": [],"
		+ " \"createSpaceGroups\": [\"project-leads\"],"
		+ " \"accessLists\": [{\"name\": \"Readers\", \"permissions\": [{\"type\": \"anonymous\", \"grant\": [\"VIEWSPACE\"]}]}],"
		+ " \"templateFields\": [{\"id\": \"customer\", \"name\": \"Customer\", \"required\": true}],"
		+ " \"spaceTemplates\": [{\"name\": \"Project\", \"description\": \"A project space\","
		+ " \"templateSpaceKey\": \"DOC\", \"spaceCategories\": \"projects\","
		+ " \"templateFields\": [\"customer\"], \"access\": [\"Readers\"]}]}";

	public static void main(String[] args) throws Exception {
		// 1. The host: an administrator logged in, a space with its home page, the plugin loaded.
		PluginLoader plugin = startHost();
		// These components are fetched only after startHost has reset the container, so they come
		// from the new one.
		Space space = ((SpaceManager) ContainerManager.getComponent("spaceManager")).getSpace("DOC");
		SpacePermissionManager permissions = (SpacePermissionManager) ContainerManager.getComponent("spacePermissionManager");
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		// Made a child of the home page; its space key and title together form the "DOC:Projects"
		// that TEMPLATE_BODY and step 4 name as the parent.
		Page projects = newPage(space, "Projects", "<p>All projects</p>", space.getHomePage());
		print("1. Space", space.getKey() + ", home page '" + space.getHomePage().getTitle() + "'");

		// 2. A page with fields saved: the plugin's listener makes it a template.
		Page template = newPage(space, "Project [[Customer]]", TEMPLATE_BODY, projects);
		WebInterfaceContext onTemplate = new WebInterfaceContext(template);
		print("2. Web items on the template", plugin.webItems(onTemplate));
		// Collects the text the extractor adds, printed after the call. The cast expects the first
		// registered extractor to be a DataTemplateExtractor; any other type throws
		// ClassCastException.
		StringBuffer searchText = new StringBuffer();
		((DataTemplateExtractor) plugin.extractors().get(0)).addFields(new Document(), searchText, template);
		print("2. Search text of the template", searchText);

		// 3. The three macros rendered on the template page.
		print("3. data-template-field", render(plugin, "data-template-field", template, "name", "Budget", "type", "decimal"));
		// The parameter pairs repeat the values of the matching macro elements in TEMPLATE_BODY.
		print("3. data-template-defaults", render(plugin, "data-template-defaults", template, "parent-page",
			"DOC:Projects", "page-title", "Project [[Customer]]", "labels", "project"));

		// 4. A page created from the template, then its data changed.
		String templateId = template.getIdAsString();
		// No request object is passed here, unlike the upload in step 5, which passes a multipart
		// request.
		print("4. Create-page form", plugin.runAction("create-page", params("templatePageId", templateId), null).html);
		// The title is left empty and Customer is "ACME", so the page is looked up next as
		// "Project ACME", the template's page-title with the placeholder filled in.
		PluginLoader.ActionResult created = plugin.runAction("do-create-page", params("data", "{\"templatePageId\": "
			+ templateId + ", \"parentPageTitle\": \"DOC:Projects\", \"pageTitle\": \"\", \"labels\": \"project\","
			+ " \"values\": [{\"name\": \"Customer\", \"value\": \"ACME\"}, {\"name\": \"Budget\", \"value\": \"1200\"}]}"), null);
		// Null if no page of that title exists, in which case the body print below throws
		// NullPointerException.
		Page page = pageManager.getPage("DOC", "Project ACME");
		print("4. Created", created.result + " " + created.action.getActionErrors() + " " + created.html.trim());
		print("4. Its body", page.getBodyAsString());
		print("4. Its labels", ((LabelManager) ContainerManager.getComponent("labelManager")).getLabels(page));
		print("4. Web items on it", plugin.webItems(new WebInterfaceContext(page)));
		print("4. show-data-template-fields", render(plugin, "show-data-template-fields", page));
		// Sends only Budget, with a new value of 2500, for the page created in the previous step.
		PluginLoader.ActionResult recreated = plugin.runAction("do-recreate-page", params("pageId", page.getIdAsString(),
			"data", "{\"pageTitle\": \"\", \"labels\": \"project\", \"values\": [{\"name\": \"Budget\", \"value\": \"2500\"}]}"), null);
		print("4. Recreated", recreated.result + " " + recreated.action.getActionErrors());
		print("4. Its body now", page.getBodyAsString());

		// 5. Space templates uploaded as a browser posts them, and a space made from one.
		PluginLoader.ActionResult uploaded = plugin.runAction("upload-space-templates", params(),
			MultipartRequest.post("file", "space-templates.json", SPACE_TEMPLATES));
		// The file arrives as a multipart POST with field name "file", parsed from the request
		// body rather than from the parameter map, which stays empty.
		print("5. Upload", uploaded.result + " " + uploaded.action.getActionErrors());
		print("5. Space templates", plugin.runAction("view-space-templates", params(), null).html);
		// values is a JSON array string, in the same shape as the values list inside the
		// create-page data.
		PluginLoader.ActionResult newSpace = plugin.runAction("create-space-from-template", params("templateName",
			"Project", "spaceName", "ACME project", "spaceKey", "ACME", "spaceDescription", "For ACME",
			"values", "[{\"name\": \"Customer\", \"value\": \"ACME\"}, {\"name\": \"Budget\", \"value\": \"900\"}]"), null);
		print("5. New space", newSpace.result + " " + newSpace.action.getActionErrors());
		// Looked up anew by key; it is null if the space was not created, and the loop below then
		// depends on what getPages does with null.
		Space acme = ((SpaceManager) ContainerManager.getComponent("spaceManager")).getSpace("ACME");
		for (Page each : pageManager.getPages(acme)) {
			// Top-level pages have a null parent and print "none".
			print("5. Page of ACME", each.getTitle() + " (parent " + (each.getParent() == null ? "none"
				: each.getParent().getTitle()) + "): " + each.getBodyAsString());
		}
		// A null user asks about anonymous access, the case the Readers access list covers.
		print("5. ACME permissions", permissions.getPermissions(acme).size() + ", anonymous may view: "
			+ permissions.hasPermission(SpacePermission.VIEW_SPACE, acme, null));
	}

	/**
	 * A new host with its own home folder, the administrator "admin" logged in, the space DOC and
	 * the plugin loaded.
	 */
	public static PluginLoader startHost() throws Exception {
		// A new temporary directory on each call, so separate runs never share a home folder.
		System.setProperty("confluence.home", Files.createTempDirectory("confluence-home").toString());
		// Reset before any component is used, so the user, permissions and space below go into a
		// clean container and settings.
		ContainerManager.reset();
		SpaceTemplateSettings.reset();
		SpaceDefinitionSettings.reset();
		ConfluenceUser admin = ((UserAccessor) ContainerManager.getComponent("userAccessor")).createUser("admin");
		SpacePermissionManager permissions = (SpacePermissionManager) ContainerManager.getComponent("spacePermissionManager");
		// A null space makes both permissions global; Confluence.isConfluenceAdministrator and
		// canCreateSpace ask with a null space too.
		permissions.savePermission(new SpacePermission(SpacePermission.ADMINISTER_CONFLUENCE, null, null, admin));
		permissions.savePermission(new SpacePermission(SpacePermission.CREATE_SPACE, null, null, admin));
		// Logs the administrator in on this thread; Confluence.getConfluenceUser reads it back,
		// and page creators and space owners default to it.
		AuthenticatedUserThreadLocal.set(admin);
		((SpaceManager) ContainerManager.getComponent("spaceManager")).createPrivateSpace("DOC", "Documentation",
			"Project documents", admin);
		// Built last, so the plugin loads into a host that already has its user, permissions and
		// space.
		return new PluginLoader();
	}

	/**
	 * Saves straight through the page manager; unlike Confluence.createPage, it sets no creator,
	 * creation date or position.
	 */
	public static Page newPage(Space space, String title, String body, Page parent) {
		Page page = new Page();
		page.setSpace(space);
		page.setTitle(title);
		page.setBodyAsString(body);
		page.setParentPage(parent);
		((PageManager) ContainerManager.getComponent("pageManager")).saveContentEntity(page);
		return page;
	}

	public static Map<String, String> params(String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		// Takes alternating keys and values, so the count must be even: an odd count throws
		// ArrayIndexOutOfBoundsException at the last key. A repeated key keeps its last value, and
		// no arguments give an empty map.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	static void print(String step, Object result) {
		// String.valueOf prints a null result as "null", and trim drops surrounding blank lines
		// from HTML output.
		System.out.println("== " + step + ":\n" + String.valueOf(result).trim());
	}

	public static String render(PluginLoader plugin, String macro, ContentEntityObject page, String... parameters)
		throws Exception {
		// Renders with no macro body, in a "display" context for the given page, with the
		// parameters built from pairs by params.
		return plugin.macro(macro).execute(params(parameters), null, new ConversionContext(page, "display"));
	}
}
