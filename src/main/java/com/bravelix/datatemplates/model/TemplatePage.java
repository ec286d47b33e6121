/*
 * Wraps a Confluence page or blog post by id and finds the template fields on it. Fields come from
 * data-template-field macros in the storage-format body and from [[...]] markup in the body and
 * the title. Fields are merged by name, with the first occurrence kept. Template status is stored
 * on the page as raw JSON under TEMPLATE_DATA_KEY. isTemplate checks only that this data exists
 * and parses, and updatePageTemplateStatus sets or clears it depending on whether any fields are
 * found.
 */
package com.bravelix.datatemplates.model;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.json.parser.JSONException;
import com.atlassian.confluence.json.parser.JSONObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplatePage {

	public static final String TEMPLATE_DATA_KEY = "com.bravelix.datatemplates.page.template";

	// support for pseudo macros
	public static final String SPACE_KEY_KEY = "SPACE KEY";
	public static final String PAGE_ID_KEY = "PAGE ID";

	// support for data-template-field macro
	public static final String DATA_TEMPLATE_FIELD_MACRO_KEY = "data-template-field";
	public static final String NAME_PARAM = "name";
	public static final String REQUIRED_PARAM = "required";
	public static final String TYPE_PARAM = "type";
	public static final String HELP_PARAM = "help";
	public static final String PLACEHOLDER_PARAM = "placeholder";
	public static final String VALIDATION_PARAM = "validation";

	// support for data-template-defaults macro
	public static final String DATA_TEMPLATE_DEFAULTS_MACRO_KEY = "data-template-defaults";
	public static final String PARENT_PAGE_PARAM = "parent-page";
	public static final String PAGE_TITLE_PARAM = "page-title";
	public static final String LABELS_PARAM = "labels";

	/**
	 * Used only for macros that have no type parameter. Markup fields without a type rely on
	 * TemplateField.setType instead.
	 */
	public static final String DEFAULT_TYPE = TemplateFieldType.TEXT.getName();

	/**
	 * A regex for BravelixString.split. For example, "Budget*||integer||Total cost" gives a
	 * required field Budget of type integer with help text "Total cost".
	 */
	public static final String MARKUP_DELIMITER = "\\|\\|";

	/**
	 * No page lookup happens here; the page is fetched on the first getConfluencePage call.
	 */
	public static TemplatePage get(long templatePageId) {
		TemplatePage templatePage = new TemplatePage();
		templatePage.setTemplatePageId(templatePageId);
		return templatePage;
	}

	/**
	 * The id string is converted by BravelixNumber.longValue.
	 */
	public static TemplatePage get(String templatePageIdString) {
		return TemplatePage.get(BravelixNumber.longValue(templatePageIdString));
	}

	public static TemplatePage get(AbstractPage abstractPage) {
		return TemplatePage.get(abstractPage.getId());
	}

	/**
	 * Only the presence of parseable data is checked; the isTemplate value inside it is not read.
	 */
	public static boolean isTemplate(AbstractPage abstractPage) {
		return TemplatePage.get(abstractPage.getId()).readData() != null;
	}

	protected long templatePageId;
	protected AbstractPage confluencePage;

	/**
	 * Returns null for a macro with no name or with a reserved name; getFields skips these nulls.
	 */
	protected TemplateField fieldFromMacro(MacroDefinition macro) {
		String name = MacroParser.getStringParameter(macro, NAME_PARAM);
		if (!BravelixString.isSet(name)) {
			return null;
		}
		// ignore special replacement keys like "PAGE ID" and "SPACE KEY"
		if (PAGE_ID_KEY.equals(name) || SPACE_KEY_KEY.equals(name)) {
			return null;
		}
		boolean required = MacroParser.getBooleanParameter(macro, REQUIRED_PARAM);
		String type = MacroParser.getStringParameter(macro, TYPE_PARAM);
		if (!BravelixString.isSet(type)) {
			type = DEFAULT_TYPE;
		}
		String help = MacroParser.getStringParameter(macro, HELP_PARAM);
		String placeholder = MacroParser.getStringParameter(macro, PLACEHOLDER_PARAM);
		String validation = MacroParser.getStringParameter(macro, VALIDATION_PARAM);

		return new TemplateField(name, type, help, placeholder, validation, required);
	}

	protected TemplateField fieldFromMarkup(String markup) {
		List<String> bits = BravelixString.split(markup, MARKUP_DELIMITER);
		if (bits.isEmpty()) {
			return null;
		}
		String name = bits.get(0);
		// ignore special replacement keys like "PAGE ID" and "SPACE KEY"
		if (PAGE_ID_KEY.equals(name) || SPACE_KEY_KEY.equals(name)) {
			return null;
		}
		// A trailing asterisk marks the field as required and is stripped, so "Owner*" becomes the
		// name "Owner" with required set to true.
		boolean required = name.endsWith("*");
		if (required) {
			name = name.substring(0, name.length() - 1);
		}
		String type = bits.size() > 1 ? bits.get(1) : null; // empty will use the default type
		String help = bits.size() > 2 ? bits.get(2) : null;
		String placeholder = bits.size() > 3 ? bits.get(3) : null;
		String validation = bits.size() > 4 ? bits.get(4) : null;

		return new TemplateField(name, type, help, placeholder, validation, required);
	}

	/**
	 * The page is fetched once per instance and then reused by every other method.
	 */
	public AbstractPage getConfluencePage() {
		if (confluencePage == null) {
			confluencePage = Confluence.getPageOrBlogPost(getTemplatePageId());
		}
		return confluencePage;
	}

	public List<String> getFieldNames() {
		List<String> names = new ArrayList<String>();
		for (TemplateField field : getFields()) {
			names.add(field.getName());
		}
		return names;
	}

	/**
	 * Macros are read first, then body markup, then title markup, and this order decides which
	 * definition wins in the merge. A failure to read macros is logged, and the markup scan still
	 * runs. The body is fetched again on each call.
	 */
	public List<TemplateField> getFields() {
		List<TemplateField> fieldList = new ArrayList<TemplateField>();
		String pageBody = getTemplateStorageFormat();
		try {
			List<MacroDefinition> macros = MacroParser.extractMacrosFromStorageFormat(
					getConfluencePage(), pageBody, DATA_TEMPLATE_FIELD_MACRO_KEY);
			for (MacroDefinition macro : macros) {
				fieldList.add(fieldFromMacro(macro));
			}
		} catch (XhtmlException ex) {
			BravelixLog.logError("Unable to read macros from template page " + getConfluencePage(), ex);
		}

		// The non-greedy group makes "[[a]] and [[b]]" give two matches, a and b, instead of one
		// match spanning both.
		Pattern pattern = Pattern.compile("\\[\\[(.+?)\\]\\]"); // [[...]]
		Matcher matcher = pattern.matcher(pageBody);
		while (matcher.find()) {
			fieldList.add(fieldFromMarkup(matcher.group(1)));
		}
		matcher = pattern.matcher(getTemplateTitle());
		while (matcher.find()) {
			fieldList.add(fieldFromMarkup(matcher.group(1)));
		}

		// eliminate duplicates, with first winning
		Map<String, TemplateField> fields = new LinkedHashMap<String, TemplateField>();
		for (TemplateField field : fieldList) {
			if (field == null) {
				continue;
			}
			// Duplicates are keyed by name, not id. The first field keeps its values but takes the
			// help text from a later duplicate if its own is unset, and the type only if its own
			// is null.
			TemplateField previous = fields.get(field.getName());
			if (previous != null) {
				if (!BravelixString.isSet(previous.getHelpText())) {
					previous.setHelpText(field.getHelpText());
				}
				if (previous.getType() == null) {
					previous.setType(field.getType());
				}
			} else {
				fields.put(field.getName(), field);
			}
		}
		// Returns a new list on each call, in order of first appearance.
		return new ArrayList<TemplateField>(fields.values());
	}

	public String getSpaceKey() {
		return getConfluencePage().getSpaceKey();
	}

	public long getTemplatePageId() {
		return templatePageId;
	}

	public String getTemplateStorageFormat() {
		return Confluence.getBodyAsString(getConfluencePage());
	}

	public String getTemplateTitle() {
		return Confluence.getTitle(getConfluencePage());
	}

	/**
	 * Runs a full getFields parse on each call.
	 */
	public boolean hasTemplateFields() {
		return !getFields().isEmpty();
	}

	public void makeTemplate() throws JSONException {
		saveData(true);
	}

	protected JSONObject readData() {
		String data = Confluence.getRawData(TEMPLATE_DATA_KEY, getConfluencePage());
		try {
			return BravelixString.isSet(data) ? new JSONObject(data) : null;
		} catch (JSONException ex) {
			BravelixLog.logError("Error reading template data from " + getConfluencePage());
			return null;
		}
	}

	/**
	 * With true the page stores {"isTemplate":true}; with false, null is passed instead of the
	 * JSON.
	 */
	protected void saveData(boolean becomeTemplate) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("isTemplate", true);
		Confluence.saveRawData(TEMPLATE_DATA_KEY, becomeTemplate ? data.toString() : null, getConfluencePage());
	}

	public void setTemplatePageId(long templatePageId) {
		this.templatePageId = templatePageId;
	}

	public void unmakeTemplate() throws JSONException {
		saveData(false);
	}

	public void updatePageTemplateStatus() {
		// A storage failure is logged and not rethrown.
		try {
			// if we have no fields then this page is no longer a template
			// regardless of whether it was one previously.
			saveData(hasTemplateFields());
		} catch (JSONException ex) {
			BravelixLog.logError("Unable to store data template page status.", ex);
		}
	}

}
