/*
 * Builds a new Confluence space from a space template. It creates a private space and copies the
 * template space's labels, metadata, theme and space categories, then grants permissions from the
 * template's access list. It then rewrites the new home page and recreates every page and blog
 * post of the template space. All text goes through the same [[name]] substitution as
 * PageFromTemplate, with SPACE KEY added to the field values. The space made by createSpace is
 * kept in newSpace, and every later copying step writes to it, so those helpers are only valid
 * during or after createSpace.
 */
package com.bravelix.datatemplates.model;

import com.atlassian.confluence.json.parser.JSONArray;
import com.atlassian.confluence.json.parser.JSONException;
import com.atlassian.confluence.json.parser.JSONObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceFromTemplate {
    protected String templateName;
    protected String spaceName;
    protected String spaceKey;
    protected String spaceDescription;
    protected String jsonDataString;
    protected Map<String, Object> values;

    protected Space templateSpace;
    protected Space newSpace;
    protected SpaceTemplate spaceTemplate;

    protected SpaceFromTemplate() {}

    /**
     * The template is resolved by name only when first needed; JSON that cannot be read throws
     * IllegalArgumentException here.
     */
    public SpaceFromTemplate(String templateName, String spaceName,
            String spaceKey, String spaceDescription, String jsonString) {
        this.templateName = templateName;
        this.spaceName = spaceName;
        this.spaceKey = spaceKey;
        this.spaceDescription = spaceDescription;
        setJsonDataString(jsonString);
    }

    /**
     * Starts with no field values, so only [[SPACE KEY]] gets substituted.
     */
    public SpaceFromTemplate(SpaceTemplate spaceTemplate, String spaceName,
            String spaceKey, String spaceDescription) {
        this.spaceTemplate = spaceTemplate;
        this.spaceName = spaceName;
        this.spaceKey = spaceKey;
        this.spaceDescription = spaceDescription;

        this.values = new HashMap<String, Object>();
    }

    /**
     * A null string stays null; passing no page means only [[...]] placeholders are replaced, with
     * no macro handling.
     */
    protected String applyData(String templateString) {
        return (templateString == null) ? null : PageFromTemplate.applyData(
                templateString, null, getSubstitutionMap());
    }

    protected BlogPost createBlogpostFromTemplate(BlogPost templatePage)
            throws Exception {
        // No title is set on this PageFromTemplate, so getPageTitle expands the template post's
        // title; its page id is 0, so [[PAGE ID]] becomes 0.
        PageFromTemplate pageFromTemplate = pageFromTemplate(templatePage);
        String pageTitle = pageFromTemplate.getPageTitle();
        String storageFormat = pageFromTemplate.applyDataToTemplate();
        // The copy keeps the template post's posting date.
        BlogPost blogpost = Confluence.createBlogPost(getNewSpace(),
                pageTitle, storageFormat, templatePage.getPostingCalendarDate());
        transferLabels(templatePage, blogpost);
        transferAttachments(templatePage, blogpost);
        transferPageMetadata(templatePage, blogpost);
        return blogpost;
    }

    protected void createBlogpostsFromTemplate() throws Exception {
        for (BlogPost templatePage : Confluence
                .getAllBlogPosts(getTemplateSpace())) {
            createBlogpostFromTemplate(templatePage);
        }
    }

    protected Page createPageFromTemplate(Page templatePage, Page parentPage)
            throws Exception {
        PageFromTemplate pageFromTemplate = pageFromTemplate(templatePage);
        String pageTitle = pageFromTemplate.getPageTitle();
        String storageFormat = pageFromTemplate.applyDataToTemplate();
        // The copy keeps the template page's position among its siblings.
        Page page = Confluence.createPage(getNewSpace(), pageTitle,
                storageFormat, false, parentPage, null, null,
                templatePage.getPosition());
        transferLabels(templatePage, page);
        transferAttachments(templatePage, page);
        transferPageMetadata(templatePage, page);
        return page;
    }

    protected void createPagesFromTemplate(List<Page> templatePages,
            Page parentPage, Page templateSpaceHomePage) throws Exception {
        Page newHomePage = Confluence.getSpaceHomePage(getNewSpace());
        for (Page templatePage : templatePages) {
            Page page;
            // The new space already has a home page, so the template home page is mapped onto it
            // rather than copied, and its children are created under it.
            if (templatePage.getId() == templateSpaceHomePage.getId()) {
                // new space home page is already created
                page = newHomePage;
            }
            else {
                page = createPageFromTemplate(templatePage, parentPage);
            }

            // Recurses depth-first, so each parent exists before its children; top-level pages are
            // created with a null parent.
            createPagesFromTemplate(
                    Confluence.getPermittedChildren(templatePage), page,
                    templateSpaceHomePage);
        }
    }

    public Space createSpace() throws Exception {
        // These checks run before anything is created, so a missing template, missing template
        // space or taken key leaves Confluence unchanged.
        if (getSpaceTemplate() == null) {
            throw new Exception("Space template " + getTemplateName()
                    + " doesn't exist");
        }

        if (getSpaceTemplate().getTemplateSpace() == null) {
            throw new Exception("Template space "
                    + getSpaceTemplate().getTemplateSpaceKey()
                    + " doesn't exist");
        }

        if (Confluence.getSpace(getSpaceKey()) != null) {
            throw new Exception("Space with key " + getSpaceKey()
                    + " already exists");
        }

        // Every later step depends on newSpace being set here.
        setNewSpace(Confluence.createPrivateSpace(getSpaceKey(),
                getSpaceName(), getSpaceDescription()));

        // Copy labels from the template space first
        String labelString = applyData(Confluence
                .getLabelString(getTemplateSpace()));
        // Template space labels may contain placeholders, e.g. "team-[[SPACE KEY]]" becomes
        // "team-ABC" for key ABC.
        Confluence.addSpaceLabels(BravelixString.split(labelString),
                getNewSpace());

        transferSpaceMetadata();

        List<String> spaceCategories = new ArrayList<String>();
        for (String template : getSpaceTemplate().getSpaceCategories()) {
            spaceCategories.add(applyData(template));
        }
        Confluence.addSpaceLabels(spaceCategories, getNewSpace());

        // The full permission set is granted before the template's own access entries are applied.
        Confluence.grantSpacePermissions(Confluence.allSpacePermissions(),
                getNewSpace());
        for (Access access : getSpaceTemplate().getAccesses()) {
            for (AccessPermission accessPermission : access.getPermissions()) {
                // The user or group name may itself contain placeholders.
                String userOrGroupName = applyData(accessPermission
                        .getUserOrGroup());
                // Kinds are tried in turn, group, then user, then anonymous; an entry matching
                // none is skipped.
                if (accessPermission.isGroupPermission()) {
                    Confluence.grantSpacePermissionsToGroup(
                            accessPermission.getPermissions(), getNewSpace(),
                            userOrGroupName);
                }
                else if (accessPermission.isUserPermission()) {
                    Confluence.grantSpacePermissions(
                            accessPermission.getPermissions(),
                            getNewSpace(),
                            Confluence.getConfluenceUser(userOrGroupName));
                }
                else if (accessPermission.isAnonymousPermission()) {
                    Confluence.grantSpacePermissionsToAnonymous(
                            accessPermission.getPermissions(),
                            getNewSpace());
                }
            }
        }

        Confluence.setSpaceThemeKey(getNewSpace(),
                Confluence.getSpaceThemeKey(getTemplateSpace()));

        Page templateHomePage = Confluence.getSpaceHomePage(getTemplateSpace());
        Page newHomePage = Confluence.getSpaceHomePage(getNewSpace());
        // The home page is rewritten before the page tree is copied; the tree copy then reuses it
        // for the template home page's position.
        updateHomePageFromTemplate(newHomePage, templateHomePage);

        createPagesFromTemplate(
                Confluence.getPermittedChildren(getTemplateSpace()), null,
                templateHomePage);
        createBlogpostsFromTemplate();
        return getNewSpace();
    }

    public String getJsonDataString() {
        return jsonDataString;
    }

    public Space getNewSpace() {
        return newSpace;
    }

    public String getSpaceDescription() {
        return spaceDescription;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getSpaceName() {
        return spaceName;
    }

    protected SpaceTemplate getSpaceTemplate() {
        if (spaceTemplate == null) {
            spaceTemplate = SpaceTemplateSettings
                    .getSpaceTemplate(getTemplateName());
        }
        return spaceTemplate;
    }

    protected Map<String, Object> getSubstitutionMap() {
        // Only SPACE KEY is added; values must be non-null.
        Map<String, Object> map = new HashMap<String, Object>(getValues());
        map.put("SPACE KEY", getSpaceKey());
        return map;
    }

    public String getTemplateName() {
        return templateName;
    }

    public Space getTemplateSpace() {
        if (templateSpace == null) {
            // Assumes the space template exists; createSpace checks this before using it.
            templateSpace = getSpaceTemplate().getTemplateSpace();
        }
        return templateSpace;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    protected PageFromTemplate pageFromTemplate(AbstractPage templatePage) {
        PageFromTemplate pageFromTemplate = PageFromTemplate.get(templatePage,
                getValues());
        // Presetting the key makes [[SPACE KEY]] give the new space's key without any page lookup.
        pageFromTemplate.setSpaceKey(getSpaceKey());
        return pageFromTemplate;
    }

    public void setJsonDataString(String jsonDataString) {
        this.jsonDataString = jsonDataString;
        try {
            JSONArray json = new JSONArray(jsonDataString);
            setValues(json);
        }
        catch (JSONException ex) {
            // Unlike PageFromTemplate, errors are thrown rather than logged.
            throw new IllegalArgumentException("Unable to read JSON string for page template: "
                    + jsonDataString, ex);
        }
    }

    public void setNewSpace(Space newSpace) {
        this.newSpace = newSpace;
    }

    public void setSpaceDescription(String spaceDescription) {
        this.spaceDescription = spaceDescription;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public void setValues(JSONArray json) {
        try {
            Map<String, Object> values = new HashMap<String, Object>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject value = json.getJSONObject(i);
                values.put(value.getString(PageFromTemplate.NAME_KEY),
                        value.getString(PageFromTemplate.VALUE_KEY));
            }
            setValues(values);
        }
        catch (JSONException ex) {
            throw new IllegalArgumentException("Unable to parse values from "
                    + "Create Page From Template form.", ex);
        }
    }

    public void setValues(Map<String, Object> values) {
        this.values = values;
    }

    protected void transferAttachments(AbstractPage fromPage,
            AbstractPage toPage) throws IOException {
        Confluence.copyAttachments(fromPage, toPage);
    }

    protected void transferLabels(AbstractPage fromPage, AbstractPage toPage) {
        // The template's labels are copied without placeholder substitution.
        Confluence.syncLabels(toPage, Confluence.getLabelString(fromPage));
    }

    protected void transferPageMetadata(AbstractPage fromPage,
            AbstractPage toPage) {
        Confluence.copyPageMetadata(fromPage, toPage,
                SpaceTemplateSettings.getPageMetadata());
    }

    protected void transferSpaceMetadata() {
        Confluence.copySpaceMetadata(getTemplateSpace(), getNewSpace(),
                SpaceTemplateSettings.getSpaceMetadata());
    }

    protected Page updateHomePageFromTemplate(Page page, Page templatePage)
            throws Exception {
        PageFromTemplate pageFromTemplate = pageFromTemplate(templatePage);
        // The home page title comes from the space template's home page title template, not from
        // the template home page's own title.
        String pageTitle = pageFromTemplate.applyData(getSpaceTemplate()
                .getHomePageTitleTemplate());
        String storageFormat = pageFromTemplate.applyDataToTemplate();
        Confluence.savePageTitleAndBody(page, pageTitle, storageFormat,
                "Updated from space template", false,
                templatePage.getPosition());
        transferLabels(templatePage, page);
        transferAttachments(templatePage, page);
        transferPageMetadata(templatePage, page);
        return page;
    }
}
