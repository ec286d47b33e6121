/*
 * Holds the data for a page generated from a template page: the field values, title, labels,
 * parent and ids, taken either from a JSON string or from the JSON stored on an existing page
 * under PAGE_DATA_KEY. Substitution first strips data-template-defaults macros from the storage
 * format. It then replaces each [[name]] placeholder and each data-template-field macro whose name
 * matches with that field's value. saveTemplateToPage creates the page, or updates it and its
 * title, and then stores the JSON and adds any missing labels. The Confluence page, template page,
 * space key and title are looked up lazily and cached in fields, so values must be set before the
 * first title or substitution call.
 */
package com.bravelix.datatemplates.model;

import com.atlassian.confluence.json.parser.JSONArray;
import com.atlassian.confluence.json.parser.JSONException;
import com.atlassian.confluence.json.parser.JSONObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageFromTemplate {
    public static final String PAGE_DATA_KEY = "com.bravelix.datatemplates.page.data";

    public static final String TEMPLATE_PAGE_ID_KEY = "templatePageId";
    public static final String PARENT_PAGE_TITLE_KEY = "parentPageTitle";
    public static final String PAGE_TITLE_KEY = "pageTitle";
    public static final String VALUES_KEY = "values";
    public static final String LABELS_KEY = "labels";

    public static final String NAME_KEY = "name";
    public static final String TYPE_KEY = "type";
    public static final String VALUE_KEY = "value";

    protected String jsonDataString;
    protected long parentPageId;
    protected String pageTitle;
    protected String spaceKey;
    protected long pageId;
    protected long templatePageId;
    protected Map<String, Object> values;
    protected List<String> labels;

    protected AbstractPage confluencePage;
    protected TemplatePage templatePage;

    protected PageFromTemplate() {}

    /**
     * Only parses the JSON; pageId stays 0, so getConfluencePage has no real page until setPageId
     * is called.
     */
    public static PageFromTemplate get(String jsonString) {
        PageFromTemplate pageFromTemplate = new PageFromTemplate();
        pageFromTemplate.setJsonDataString(jsonString);
        return pageFromTemplate;
    }

    /**
     * Reads the JSON stored on the page with this id and parses it only when it is non-empty;
     * otherwise only the page id is set.
     */
    public static PageFromTemplate get(long pageId) {
        PageFromTemplate pageFromTemplate = new PageFromTemplate();
        pageFromTemplate.setPageId(pageId);
        String rawData = pageFromTemplate.readRawData();
        if (BravelixString.isSet(rawData)) {
            pageFromTemplate.setJsonDataString(rawData);
        }
        return pageFromTemplate;
    }

    /**
     * The given page is the template, so its id becomes templatePageId; values are used as given
     * and no JSON string, title or labels are set.
     */
    public static PageFromTemplate get(
            AbstractPage abstractPage, Map<String, Object> values) {
        PageFromTemplate pageFromTemplate = new PageFromTemplate();
        pageFromTemplate.setTemplatePageId(abstractPage.getId());
        pageFromTemplate.setValues(values);
        return pageFromTemplate;
    }

    /**
     * True when the page carries non-empty stored template data, i.e. it was saved through
     * saveTemplateToPage.
     */
    public static boolean isFromTemplate(AbstractPage abstractPage) {
        return BravelixString.isSet(
                PageFromTemplate.get(abstractPage.getId()).readRawData());
    }

    /** <p>Apply data to template string.</p>
     * <p><code>[[template_field]]</code> gets replaced with <code>value</code>.</p> */
    public String applyData(String templateString) {
        // Uses the generated page for macro parsing and a map that adds SPACE KEY and PAGE ID to
        // the field values.
        return applyData(templateString, getConfluencePage(), getSubstitutionMap());
    }

    /** <p>Apply data to template string.</p>
     * <p><code>[[template_field]]</code> gets replaced with <code>value</code>.</p> */
    public static String applyData(String templateString,
            AbstractPage abstractPage, Map<String, Object> data) {
        // for template pages, remove the data-template-defaults macros
        try {
            // A null page skips all macro handling, so only [[...]] placeholders are replaced.
            if (abstractPage != null) {
                List<MacroDefinition> macros = MacroParser
                        .extractMacrosFromStorageFormat(abstractPage,
                                templateString, "data-template-defaults");
                for (MacroDefinition macro : macros) {
                    templateString = MacroParser.replaceMacroInStorageFormat(
                            abstractPage, templateString, macro, "");
                }
            }
        }
        catch (Exception ex) {
            // On a parse failure the error is logged and substitution goes on with the unstripped
            // string.
            BravelixLog.logError("Unable parse macros from template page "
                    + abstractPage, ex);
        }

        // Entries come from a map, so their order is not fixed; a value containing another
        // placeholder may or may not be expanded.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String value = entry.getValue() != null ? entry.getValue()
                    .toString() : "";
            // The key is quoted and so taken literally, and the value is quoted so $ and \ stay
            // literal; with key "Name" and value "Ann", "[[Name]]", "[[Name *]]" and
            // "[[Name||default]]" all become "Ann", and a null value yields "".
            templateString = templateString.replaceAll(
                    "\\[\\[" + Pattern.quote(String.valueOf(entry.getKey())) + "\\s*\\*?\\s*(\\|\\|.*?)?\\]\\]",
                    Matcher.quoteReplacement(value));

            // for template pages, replace the matching data-template-field macros with the value
            try {
                // Runs after placeholder replacement, on the already updated string, replacing
                // only macros whose name parameter equals this key.
                if (abstractPage != null) {
                    List<MacroDefinition> macros = MacroParser
                            .extractMacrosFromStorageFormat(
                                    abstractPage, templateString,
                                    "data-template-field", "name",
                                    entry.getKey().toString());
                    for (MacroDefinition macro : macros) {
                        templateString = MacroParser
                                .replaceMacroInStorageFormat(abstractPage,
                                        templateString, macro, value);
                    }
                }
            }
            catch (Exception ex) {
                BravelixLog.logError("Unable parse macros from template page "
                        + abstractPage, ex);
            }
        }
        return templateString;
    }

    /** Apply data to the storage format of the template page. */
    public String applyDataToTemplate() {
        // Parses macros against the template page but substitutes this object's values, SPACE KEY
        // and PAGE ID.
        return applyData(getTemplatePage().getTemplateStorageFormat(),
                getTemplatePage().getConfluencePage(), getSubstitutionMap());
    }

    public AbstractPage getConfluencePage() {
        if (confluencePage == null) {
            // If the lookup returns null the field stays null, so later calls look again, which
            // lets saveTemplateToPage find a page created after setPageId.
            confluencePage = Confluence.getPageOrBlogPost(getPageId());
        }
        return confluencePage;
    }

    public String getJsonDataString() {
        return jsonDataString;
    }

    public List<String> getLabels() {
        return labels;
    }

    public long getPageId() {
        return pageId;
    }

    public String getPageTitle() {
        if (pageTitle == null) {
            // Derived from the template's title only when no title was set from JSON or through
            // setPageTitle.
            pageTitle = applyData(getTemplatePage().getTemplateTitle());
        }
        return pageTitle;
    }

    public Page getParentPage() {
        // The result is cast to Page, so the parent id is expected to name a page rather than a
        // blog post.
        return (Page) Confluence.getPageOrBlogPost(getParentPageId());
    }

    public long getParentPageId() {
        return parentPageId;
    }

    public Space getSpace() {
        return Confluence.getSpace(getSpaceKey());
    }

    public String getSpaceKey() {
        // A key set through setSpaceKey is returned as is; otherwise the page's own space is tried
        // first.
        if (spaceKey == null) {
            spaceKey = Confluence.getSpaceKey(getConfluencePage());
        }

        // Falls back to the parent's space, which is the case when the page has not been created
        // yet.
        if (spaceKey == null) {
            spaceKey = Confluence.getSpaceKey(getParentPage());
        }

        return spaceKey;
    }

    protected Map<String, Object> getSubstitutionMap() {
        // Copies the values so the added keys do not change the stored map; values must be
        // non-null, and the built-in keys overwrite any field with the same name.
        Map<String, Object> map = new HashMap<String, Object>(getValues());
        map.put("SPACE KEY", getSpaceKey());
        // This is 0 until the page exists, so a new page's [[PAGE ID]] becomes 0.
        map.put("PAGE ID", getPageId());
        return map;
    }

    public TemplatePage getTemplatePage() {
        if (templatePage == null) {
            templatePage = TemplatePage.get(getTemplatePageId());
        }
        return templatePage;
    }

    public long getTemplatePageId() {
        return templatePageId;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    protected String readRawData() {
        return Confluence.getRawData(PAGE_DATA_KEY, getConfluencePage());
    }

    protected void saveLabels() {
        // Adds only labels the page lacks, so repeated saves add no duplicates; labels must have
        // been set.
        for (String label : getLabels()) {
            if (!Confluence.hasLabel(getConfluencePage(), label)) {
                Confluence.addLabel(label, getConfluencePage());
            }
        }
    }

    protected void saveRawData() {
        Confluence.saveRawData(PAGE_DATA_KEY, getJsonDataString(),
                getConfluencePage());
    }

    public void saveTemplateToPage(String versionComment, boolean notifyWatchers)
            throws Exception {
        // No page exists for pageId yet, so a new page is created under the parent in the resolved
        // space.
        if (getConfluencePage() == null) {
            Page page = Confluence.createPage(getSpace(), getPageTitle(),
                    applyDataToTemplate(), notifyWatchers, getParentPage());
            setPageId(page.getId());
        }
        else {
            String oldTitle = Confluence.getTitle(getConfluencePage());
            String newTitle = getPageTitle();
            // The title is written only when it differs from the current one.
            if (! oldTitle.equals(newTitle)) {
                Confluence.savePageTitle(getConfluencePage(), getPageTitle());
            }

            setPageId(getConfluencePage().getId());
            Confluence.savePage(getConfluencePage(), applyDataToTemplate(),
                    versionComment, notifyWatchers);
        }
        // Runs after the create or update so the data and labels go to the page the id now names.
        saveRawData();
        saveLabels();
    }

    public void setJsonDataString(String jsonDataString) {
        this.jsonDataString = jsonDataString;
        try {
            // The values are set first because the title and labels below go through applyData,
            // which needs them.
            JSONObject json = new JSONObject(jsonDataString);

            setValues(json.getJSONArray(VALUES_KEY));
            setTemplatePageId(json.getLong(TEMPLATE_PAGE_ID_KEY));

            // Looked up by the parentPageTitle string; when none is found parentPageId keeps its
            // previous value.
            Page parent = Confluence.getPageFromSpaceKeyAndTitle(json
                    .getString(PARENT_PAGE_TITLE_KEY));
            if (parent != null) {
                setParentPageId(parent.getId());
            }

            String title = json.getString(PAGE_TITLE_KEY);
            if (BravelixString.isSet(title)) {
                // An empty title leaves pageTitle as it was, so getPageTitle can later derive it
                // from the template.
                setPageTitle(applyData(title));
            }

            setLabelsFromString(applyData(json.getString(LABELS_KEY)));
        }
        catch (JSONException ex) {
            // Any missing key stops parsing here, and fields already set by the earlier steps keep
            // their new values.
            BravelixLog.logError("Unable to read JSON string for page template: "
                    + jsonDataString);
        }
    }

    /** Merge in new field values, so that previous field definitions
     * are preserved. */
    public void updateJsonDataString(String jsonDataString) {
        try {
            // Merges by field name, with later entries winning: previous [a, b] and new [b', c]
            // give {a, b', c}.
            Map<String, JSONObject> values = new HashMap<String, JSONObject>();
            JSONObject prevJSON = new JSONObject(getJsonDataString());
            JSONArray prevValues = prevJSON.getJSONArray(VALUES_KEY);
            for (int i = 0; i < prevValues.length(); i++) {
                JSONObject value = prevValues.getJSONObject(i);
                values.put(value.getString(NAME_KEY), value);
            }

            JSONObject newJSON = new JSONObject(jsonDataString);
            JSONArray newValues = newJSON.getJSONArray(VALUES_KEY);
            for (int i = 0; i < newValues.length(); i++) {
                JSONObject value = newValues.getJSONObject(i);
                values.put(value.getString(NAME_KEY), value);
            }

            JSONArray valuesArray = new JSONArray();
            // The merged array follows the map's key order, not the order of either input.
            for (String name : values.keySet()) {
                valuesArray.put(values.get(name));
            }
            setValues(valuesArray);
            // Only the values array is replaced in the stored JSON; the title and labels read from
            // the new JSON change the fields but are not written into it.
            prevJSON.put(VALUES_KEY, valuesArray);
            this.jsonDataString = prevJSON.toString();

            String title = newJSON.getString(PAGE_TITLE_KEY);
            if (BravelixString.isSet(title)) {
                setPageTitle(applyData(title));
            }

            setLabelsFromString(applyData(newJSON.getString(LABELS_KEY)));
        }
        catch (JSONException ex) {
            BravelixLog.logError("Unable to read JSON string for page template: "
                    + jsonDataString);
        }
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setLabelsFromString(String labelString) {
        setLabels(BravelixString.split(labelString));
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setParentPageId(long parentPageId) {
        this.parentPageId = parentPageId;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public void setTemplatePageId(long templatePageId) {
        this.templatePageId = templatePageId;
    }

    /**
     * Maps each entry's name to its value as a string, with a repeated name keeping its last
     * value; on a parse error the previous values map is kept.
     */
    public void setValues(JSONArray json) {
        try {
            Map<String, Object> values = new HashMap<String, Object>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject value = json.getJSONObject(i);
                values.put(value.getString(NAME_KEY), value.getString(VALUE_KEY));
            }
            setValues(values);
        }
        catch (JSONException ex) {
            BravelixLog.logError("Unable to parse values from "
                    + "Create Page From Template form.", ex);
        }
    }

    public void setValues(Map<String, Object> values) {
        this.values = values;
    }
}
