/*
 * Drives the data-templates plugin end to end on a fresh host. Before each test a Projects page is
 * made, with a template under it that holds inline fields, a field macro and a defaults macro. The
 * tests cover making and unmaking templates, the listener that rechecks template status, menu
 * conditions, the search extractor and the three macros. They also cover the actions that create a
 * page from form data and recreate it with merged values.
 */
package com.bravelix.datatemplates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.event.EventManager;
import com.atlassian.plugin.PluginLoader;
import com.bravelix.PluginTestCase;
import com.bravelix.comalaworkflowsservice.PagePublishedEvent;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.datatemplates.actions.CreatePageAction;
import com.bravelix.datatemplates.actions.RecreatePageAction;
import com.bravelix.datatemplates.model.PageFromTemplate;
import com.bravelix.datatemplates.model.TemplateField;
import com.bravelix.datatemplates.model.TemplateFieldType;
import com.bravelix.datatemplates.model.TemplatePage;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.junit.Before;
import org.junit.Test;

public class PageTemplatesTest extends PluginTestCase {
	/**
	 * The defaults give the parent page, a title pattern that itself uses the Customer field, and
	 * a label.
	 */
	static final String DEFAULTS = "<ac:structured-macro ac:name=\"data-template-defaults\">"
		+ "<ac:parameter ac:name=\"parent-page\">DOC:Projects</ac:parameter>"
		+ "<ac:parameter ac:name=\"page-title\">Project [[Customer]]</ac:parameter>"
		+ "<ac:parameter ac:name=\"labels\">project</ac:parameter></ac:structured-macro>";

	Page projects;
	Page template;

	@Before
	public void addTemplate() {
		projects = newPage("Projects", "", space.getHomePage());
		// Customer* is required text with help, Budget comes from a decimal field macro, and
		// [[SPACE KEY]] is filled from the space rather than from the form.
		template = newPage("Project [[Customer]]", "<p>For [[Customer*||text||Who it is for]]: "
			+ field("Budget", "type", "decimal") + " in [[SPACE KEY]]</p>" + DEFAULTS, projects);
	}

	/**
	 * values alternate field names and values, and each pair becomes one JSON entry, with a comma
	 * before all but the first. pageTitle is empty, yet the created page is named Project ACME, so
	 * the title follows the template's pattern. labels may hold fields, so project [[Customer]]
	 * turns into project ACME. Values are not JSON-escaped.
	 */
	String data(String... values) {
		StringBuilder json = new StringBuilder("{\"templatePageId\": " + template.getId()
			+ ", \"parentPageTitle\": \"DOC:Projects\", \"pageTitle\": \"\", \"labels\": \"project [[Customer]]\", \"values\": [");
		for (int i = 0; i < values.length; i += 2) {
			json.append(i == 0 ? "" : ", ").append("{\"name\": \"" + values[i] + "\", \"value\": \"" + values[i + 1] + "\"}");
		}
		return json.append("]}").toString();
	}

	Page createPage() throws Exception {
		assertEquals("success", run("do-create-page", "data", data("Customer", "ACME", "Budget", "1200")).result);
		return (Page) Confluence.getPage(space, "Project ACME");
	}

	@Test
	public void makeTemplateActionMakesAndUndoesATemplate() throws Exception {
		Page page = newPage("Plain", "<p>no fields</p>", null);
		assertFalse(TemplatePage.isTemplate(page));
		run("make-template", "templatePageId", page.getIdAsString());
		assertTrue(TemplatePage.isTemplate(page));
		run("unmake-template", "templatePageId", page.getIdAsString());
		assertFalse(TemplatePage.isTemplate(page));
	}

	@Test
	public void theListenerKeepsTheTemplateStatusOfPagesAndBlogPostsCurrent() {
		assertTrue(TemplatePage.isTemplate(template));
		// Removing every field from the body and title and saving makes the page plain; a publish
		// event with a field in the body makes it a template again.
		template.setBodyAsString("<p>no fields</p>");
		template.setTitle("Project");
		save(template);
		assertFalse(TemplatePage.isTemplate(template));
		template.setBodyAsString(field("Goal"));
		((EventManager) component("eventManager")).publishEvent(new PagePublishedEvent(this, template));
		assertTrue(TemplatePage.isTemplate(template));

		// A blog post becomes a template from a field in its title alone.
		BlogPost post = new BlogPost();
		post.setSpace(space);
		post.setTitle("News of week [[Week]]");
		save(post);
		assertTrue(TemplatePage.isTemplate(post));
	}

	@Test
	public void conditionsShowMenuItemsOnlyWhereTheyApply() throws Exception {
		// A template offers unmake-template, create-page and create-space, but not make-template
		// or recreate-page. A page made from it offers make-template and recreate-page but no
		// create-page.
		List<String> onTemplate = plugin.webItems(new WebInterfaceContext(template));
		assertTrue(onTemplate.containsAll(Arrays.asList("unmake-template", "create-page", "create-space")));
		assertFalse(onTemplate.contains("make-template") || onTemplate.contains("recreate-page"));
		List<String> onPage = plugin.webItems(new WebInterfaceContext(createPage()));
		assertTrue(onPage.containsAll(Arrays.asList("make-template", "recreate-page")));
		assertFalse(onPage.contains("create-page"));
	}

	@Test
	public void theExtractorTagsTemplatesAndPagesFromTemplates() throws Exception {
		Page page = createPage();
		StringBuffer text = new StringBuffer();
		// The first extractor adds one marker word for the template and one for the page made from
		// it, and nothing for the plain Projects page.
		plugin.extractors().get(0).addFields(new Document(), text, template);
		plugin.extractors().get(0).addFields(new Document(), text, page);
		plugin.extractors().get(0).addFields(new Document(), text, projects);
		assertEquals("bravelixDataTemplate bravelixPageFromDataTemplate ", text.toString());
	}

	@Test
	public void theFieldMacroRendersAFieldWithTextAsDefaultType() throws Exception {
		// Without a type the field shows as text, and help text is HTML-escaped.
		String html = render("data-template-field", template, "name", "Budget", "help", "In <USD>", "required", "true");
		assertTrue(html, html.contains("<strong>Budget</strong> (text)") && html.contains("In &lt;USD&gt;"));
		assertTrue(render("data-template-field", template, "name", "Budget", "type", "decimal").contains("(decimal)"));
	}

	@Test
	public void theDefaultsMacroRendersTheDefaultsAndRefusesAMissingParent() throws Exception {
		String html = render("data-template-defaults", template, "parent-page", "DOC:Projects", "labels", "project");
		assertTrue(html, html.contains("DOC:Projects") && html.contains("project"));
		try {
			// A parent that does not exist makes rendering fail with the localized message.
			render("data-template-defaults", template, "parent-page", "DOC:Nowhere");
			throw new AssertionError("missing parent accepted");
		} catch (MacroExecutionException expected) {
			assertEquals(Confluence.getText("com.bravelix.datatemplates.parent.page.does.not.exist"), expected.getMessage());
		}
	}

	@Test
	public void showFieldsMacroShowsTheValuesOfAPageFromATemplate() throws Exception {
		String html = render("show-data-template-fields", createPage());
		assertTrue(html, html.contains("<td>Customer</td><td>ACME</td>"));
		assertFalse(render("show-data-template-fields", projects).contains("<td>"));
	}

	@Test
	public void createPageActionMakesAPageFromTheTemplate() throws Exception {
		String form = run("create-page", "templatePageId", template.getIdAsString()).html;
		assertTrue(form, form.contains("Customer") && form.contains("Budget") && form.contains("DOC:Projects"));

		PluginLoader.ActionResult created = run("do-create-page", "data", data("Customer", "ACME", "Budget", "1200"));
		Page page = (Page) Confluence.getPage(space, "Project ACME");
		assertEquals(Confluence.getPageURL(page), ((CreatePageAction) created.action).getResult());
		assertEquals(projects, page.getParent());
		// Inline fields and the decimal field macro are replaced by their values, [[SPACE KEY]]
		// becomes DOC, and the defaults macro leaves no output.
		assertEquals("<p>For ACME: 1200 in DOC</p>", page.getBodyAsString());
		assertEquals("project ACME", Confluence.getLabelString(page));
		assertFalse(TemplatePage.isTemplate(page));
		assertEquals("1200", PageFromTemplate.get(page.getId()).getValues().get("Budget"));
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("Customer", "ACME");
		values.put("Customer Name", "Bob");
		// applyData fills each field by its name, ignoring the * and whatever follows ||, so
		// Customer* and Customer Name||text both resolve.
		assertEquals("ACME Bob", PageFromTemplate.applyData("[[Customer*]] [[Customer Name||text]]", null, values));

		// A missing parent gives the error result with exactly one action error, not an exception.
		PluginLoader.ActionResult failed = run("do-create-page", "data",
			data("Customer", "X").replace("DOC:Projects", "DOC:Nowhere"));
		assertEquals("error", failed.result);
		assertEquals(1, failed.action.getActionErrors().size());
	}

	@Test
	public void recreatePageActionMergesTheNewValuesAndRewritesThePage() throws Exception {
		Page page = createPage();
		RecreatePageAction form = (RecreatePageAction) run("recreate-page", "pageId", page.getIdAsString()).action;
		assertEquals("ACME", form.getPreviousValues().get("Customer"));

		// Only Budget is sent, and Customer is kept from the values stored at creation, so body
		// and title still say ACME.
		run("do-recreate-page", "pageId", page.getIdAsString(), "data", data("Budget", "2500"));
		assertEquals("<p>For ACME: 2500 in DOC</p>", page.getBodyAsString());
		assertEquals("Project ACME", page.getTitle());
		assertEquals("ACME", PageFromTemplate.get(page.getId()).getValues().get("Customer"));
	}

	@Test
	public void readsFieldsFromMarkupAndMacrosWithTheFirstWinning() {
		// Inline markup is [[name||type||help||placeholder||validation]], and a trailing * marks
		// the field required. Name appears twice inline, and Plain appears both inline and as a
		// macro.
		Page page = newPage("[[Title]]", "[[Name*||date||When||dd/mm||\\d+]] [[Name||integer||Other]] [[Plain||text||Help]]"
			+ field("Owner", "required", "true") + field("Plain") + "[[PAGE ID]]", null);
		List<TemplateField> fields = TemplatePage.get(page).getFields();
		// Field macros come first, then inline body fields in order, then title fields. A repeated
		// name keeps its first definition, and [[PAGE ID]] is not a field.
		assertEquals(Arrays.asList("Owner", "Plain", "Name", "Title"), TemplatePage.get(page).getFieldNames());
		TemplateField name = fields.get(2);
		assertEquals(TemplateFieldType.DATE, name.getType());
		assertTrue(name.isRequired() && fields.get(0).isRequired());
		assertEquals(Arrays.asList("When", "dd/mm", "\\d+"), Arrays.asList(name.getHelpText(), name.getPlaceholder(),
			name.getValidation()));
		// Plain sits at its macro's position but takes the help text of its inline form.
		assertEquals(TemplateFieldType.TEXT, fields.get(1).getType());
		assertEquals("Help", fields.get(1).getHelpText());
		// A title field with no type gets DEFAULT, not TEXT.
		assertEquals(TemplateFieldType.DEFAULT, fields.get(3).getType());
	}
}
