/*
 * Base class for Confluence macros that turns macro parameters and render state into a Velocity
 * context for templates. Each call to execute disables the wrap-macro feature, drops the old
 * context, stores the conversion context and then the parameters, and adds body, mobile flag and
 * pixel sizes. The context is rebuilt lazily from the conversion context, so the conversion
 * context must be set before anything reads the context. The typed getters read the parameters
 * map, while hasStringValue checks the Velocity context, which setParameters fills with every
 * parameter. Helpers then resolve pages, spaces, URLs, links and user lists from those values.
 */
package com.bravelix.core.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.TokenType;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.renderer.links.Link;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.sal.api.features.DarkFeatureManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.UserNameSortOrder;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.util.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract public class BravelixBaseMacro extends BaseMacro implements Macro {

	public static final String CURRENT_USER_SYMBOL = "@user";
	public static final String NONE_SYMBOL = "@none";
	/**
	 * Parameter value that pageFromValue resolves to the page being rendered instead of looking up
	 * a link.
	 */
	public static final String THIS_PAGE_SYMBOL = "@self";

	/**
	 * Velocity key under which setParameters stores a separate copy of all parameters.
	 */
	public static final Object PARAMETERS_KEY = "parameters";
	public static final String WIDTH_KEY = "width";
	public static final String HEIGHT_KEY = "height";
	public static final String DATE_FORMAT_KEY = "date-format";
	/**
	 * dateFormat turns this value into an empty pattern, so formatted dates come out as an empty
	 * string.
	 */
	public static final String SUPPRESS_DATE = "none";
	public static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
	/**
	 * These four keys drive both isInUsers and usersValue; the "not" lists are applied as
	 * exclusions.
	 */
	public static final String USERS_KEY = "users";
	public static final String GROUPS_KEY = "groups";
	public static final String NOT_USERS_KEY = "notusers";
	public static final String NOT_GROUPS_KEY = "notgroups";

	protected static final String DISABLE_WRAP_MACRO = "confluence.wrap.macro.disable";

	/**
	 * Set by setParameters; getParameters replaces a null map with an empty one.
	 */
	protected Map parameters;
	/**
	 * Built on first access by getVelocityContext and cleared by resetVelocityContext at the start
	 * of each execute.
	 */
	protected Map velocityContext;
	/**
	 * Must be set before getPage, getSpace or the first build of the Velocity context, all of
	 * which read it.
	 */
	protected ConversionContext conversionContext;
	protected DarkFeatureManager darkFeatureManager;

	/**
	 * Returns the anchor part of the link parsed from the parameter, or "" when the parameter is
	 * not set.
	 */
	public String anchorFromValue(String key) {

		if (!hasStringValue(key)) {
			return "";
		}
		
		return linkParser(key).getAnchor();
	}

	/**
	 * Reconstruct parameter string from a map of parameters. This outputs the
	 * full parameter string, including empty values.
	 */
	public static String buildParameterString(Map<String, String> parameters) {
		return buildParameterString(parameters, false);
	}

	/**
	 * Reconstruct parameter string from a map of parameters. Optionally ignore
	 * parameters that have an empty string value.
	 */
	public static String buildParameterString(
		Map<String, String> parameters,
		boolean ignoreEmpty) {

		// Entries are joined as key=value with "|" in the map's iteration order, e.g. {title=A,
		// color=} gives "title=A|color=", or "title=A" when empty values are ignored.
		BravelixList params = new BravelixList();
		for (Map.Entry entry: parameters.entrySet()) {
			if (ignoreEmpty) {
				if (entry.getValue() == null
					|| !BravelixString.isSet((String) entry.getValue())) {
					continue;
				}
			}
			params.add(entry.getKey() + "=" + entry.getValue());
		}
		return params.join("|");
	}

	public boolean booleanValue(String key) {
		return booleanValue(key, false);
	}

	public boolean booleanValue(String key, boolean defaultValue) {
		// Any value other than "false" or "no" in any case counts as true, so "yes", "1" and "off"
		// all give true.
		String value = stringValue(key, defaultValue ? "true" : "false");
		return !value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("no");
	}

	public List<String> commaSeparatedListValue(String key) {

		// Returns a new list on each call, so callers may modify it.
		if (hasStringValue(key)) {
			return BravelixString.splitCommaSeparated(stringValue(key));
		} else {
			return new ArrayList<String>();
		}
	}

	public DateFormat dateFormat() {
		return dateFormat(DATE_FORMAT_KEY);
	}

	public DateFormat dateFormat(String paramKey) {

		// A missing parameter falls back to the month/day/four-digit-year pattern.
		String format = stringValue(paramKey, DEFAULT_DATE_FORMAT);
		if (format.equals(SUPPRESS_DATE)) {
			format = "";
		}
		return new SimpleDateFormat(format);
	}

	/**
	 * Disable Confluence's wrap macro feature.
	 */
	public void disableWrapMacro() {

		// Only runs on Confluence 5.9 or later and only for an administrator, because the feature
		// is enabled globally for all users.
		if (!Confluence.isConfluenceVersionAtLeast("5.9")
			|| !Confluence.isConfluenceAdministrator()) {
			return;
		}

		try {
			getDarkFeatureManager().enableFeatureForAllUsers(DISABLE_WRAP_MACRO);
		} catch (Exception ex) {
			BravelixLog.logWarning("Unable to enable dark feature: "
				+ DISABLE_WRAP_MACRO + ". " + "This will cause severe drawing"
				+ " problems with Theme Press.");
		}
	}

	public String errorWithHelp(final String message) {

		return new StringBuilder()
			.append("<span class='error'>")
			.append(message)
			.append(" Visit the")
			.append(" <a href='http://vendor.example/display/zen/help'>help page</a>.")
			.append("</span>")
			.toString();
	}

	/**
	 * Macro execute method with conversion context. Resets the velocity
	 * context and fills it with the parameters, body, mobile flag and sizes.
	 */
	public String execute(Map parameters, String body,
		ConversionContext conversionContext) throws MacroExecutionException {

		// Order matters: the context is reset and the conversion context stored before
		// setParameters, because setParameters rebuilds the Velocity context and that build reads
		// page and space from the conversion context.
		disableWrapMacro();
		resetVelocityContext();
		setConversionContext(conversionContext);
		setParameters(parameters);

		velocityContextAdd("body", body);
		velocityContextAdd("mobile", isMobile());
		// Width and height are replaced in the Velocity context by their pixel form, e.g. "200"
		// becomes "200px" and "50%" stays as is.
		if (hasStringValue(WIDTH_KEY)) {
			velocityContextAdd(WIDTH_KEY, pixelSize(WIDTH_KEY));
		}
		if (hasStringValue(HEIGHT_KEY)) {
			velocityContextAdd(HEIGHT_KEY, pixelSize(HEIGHT_KEY));
		}
		// Returns an empty string; what it produces is the filled Velocity context.
		return "";
	}

	/**
	 * The render-context entry point does nothing here and returns an empty string.
	 */
	public String execute(Map parameters, String body, RenderContext renderContext)
		throws MacroException {
		return "";
	}

	public List<Link> extractLinks(String wikiMarkup) {
		return new ArrayList<Link>();
	}

	public String format(java.util.Date date) {
		return dateFormat().format(date);
	}

	/**
	 * Read the page, URL, and CSS selector link parameters into the velocity
	 * context.
	 */
	public void handleComplexLinkValues(final String pageParamKey,
		final String urlParamKey, final String selectorParamKey)
		throws MacroExecutionException {

		handleComplexLinkValues(pageParamKey, urlParamKey, selectorParamKey, false);
	}

	public void handleComplexLinkValues(final String pageParamKey,
		final String urlParamKey, final String selectorParamKey,
		boolean allowNoLinks)
		throws MacroExecutionException {

		// Sources have a fixed precedence: a page link first, then a URL, then a CSS selector.
		String value = null;
		if (hasStringValue(pageParamKey)) {
			value = Confluence.getPageURL(pageFromValue(pageParamKey, null));
			// A page parameter that does not resolve to a URL is an error rather than falling
			// through to the URL parameter.
			if (value == null) {
				throw new MacroExecutionException("Page Link not found: "
					+ stringValue(pageParamKey));
			}
			String anchorValue = anchorFromValue(pageParamKey);
			// A link such as "Home#intro" keeps its anchor, giving the page URL followed by
			// "#intro".
			if (BravelixString.isSet(anchorValue)) {
				value += ("#" + anchorValue);
			}
		}

		if (value == null && hasStringValue(urlParamKey)) {
			value = urlValue(urlParamKey);
		}

		velocityContextAdd("url", value);
		// A URL containing "://" is marked for the external-link style.
		if (BravelixString.isSet(value) && value.contains("://")) {
			velocityContextAdd("externalLink", "external-link");
		}

		// The selector only reaches the template when no page or URL produced a value.
		String selector = (value == null && hasStringValue(selectorParamKey))
			? stringValue(selectorParamKey) : null;
		velocityContextAdd("selector", selector);

		// Without allowNoLinks, at least one of URL or selector parameter is required.
		if (!allowNoLinks && !BravelixString.isSet(value)
			&& !hasStringValue(selectorParamKey)) {
			throw new MacroExecutionException("No page, URL, or CSS selector specified");
		}
	}

	public boolean hasBody() {
		return true;
	}

	public ConfluenceActionSupport getAction() {
		return (ConfluenceActionSupport) getVelocityContext().get("action");
	}

	public String getActionName() {
		return getAction().getClass().getName();
	}

	public RenderMode getBodyRenderMode() {
		// A body type of NONE means the body is not rendered at all.
		return getBodyType().equals(BodyType.NONE)
			? RenderMode.NO_RENDER
			: RenderMode.ALL;
	}

	public BodyType getBodyType() {
		return BodyType.RICH_TEXT;
	}

	public DarkFeatureManager getDarkFeatureManager() {
		return darkFeatureManager;
	}

	public String getOutputDeviceType() {
		return getConversionContext().getPropertyAsString("output-device-type");
	}

	public OutputType getOutputType() {
		return OutputType.BLOCK;
	}

	public AbstractPage getPage() {
		// For a comment the owning page is returned; any other entity type yields null.
		ContentEntityObject ceo = getConversionContext().getEntity();
		if (ceo instanceof AbstractPage) {
			return (AbstractPage) ceo;
		} else if (ceo instanceof Comment) {
			return (AbstractPage) ((Comment) ceo).getOwner();
		}
		return null;
	}

	public Map getParameters() {

		// Happens when setParameters was not called
		if (parameters == null) {
			// Falls back to an empty map so getters keep working, but logs a warning.
			parameters = new HashMap();
			BravelixLog.logWarning("setParameters(params, context) not called by macro program.");
		}
		return parameters;
	}

	public RenderContext getRenderContext() {
		return getConversionContext().getPageContext();
	}

	public Space getSpace() {
		return getPage() != null ? Confluence.getSpace(getPage()) : null;
	}

	/**
	 * Note: This method is deprecated, but still required by the interface.
	 */
	public TokenType getTokenType(Map parameters, String body,
		RenderContext context) {
		return isInline() ? TokenType.INLINE : TokenType.INLINE_BLOCK;
	}

	public Map getVelocityContext() {
		// Space and page are captured at build time, so the conversion context must already be
		// set.
		if (velocityContext == null) {
			velocityContext = MacroUtils.defaultVelocityContext();
			velocityContext.put("contextPath", Confluence.getContextPath());
			velocityContext.put("baseUrl", Confluence.getBaseUrl());
			velocityContext.put("space", getSpace());
			velocityContext.put("page", getPage());
			velocityContext.put("macro", this);
		}
		return velocityContext;
	}

	public boolean hasStringValue(String key) {
		// Checks the Velocity context, not the parameters map, so values added with
		// velocityContextAdd or setDefaultParameter also count; non-string values count as unset.
		Object value = getVelocityContext().get(key);
		return value instanceof String && BravelixString.isSet((String) value);
	}

	public boolean hasUsersValue() {
		return hasStringValue(GROUPS_KEY) || hasStringValue(USERS_KEY)
			|| hasStringValue(NOT_GROUPS_KEY) || hasStringValue(NOT_USERS_KEY);
	}

	public int integerValue(String key) {
		return integerValue(key, 0);
	}

	public int integerValue(String key, int defaultValue) {
		// Non-numeric or out-of-range text falls back to the default, e.g. "12" gives 12 and "abc"
		// or "99999999999" give the default.
		return hasStringValue(key) && isInteger(stringValue(key)) ? Integer
			.parseInt(stringValue(key)) : defaultValue;
	}

	public boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	public boolean isBlogPost() {
		return getConversionContext().getEntity() instanceof BlogPost;
	}

	public boolean isCurrentUserInUsers() throws MacroExecutionException {
		return isInUsers(Confluence.getConfluenceUser());
	}

	@Deprecated
	public boolean isCurrentUserInUsers(User aUser) throws MacroExecutionException {
		return isInUsers(aUser);
	}

	public boolean isDisplayContext() {
		return "display".equals(getRenderContext().getOutputType());
	}

	public boolean isInUsers(User aUser) throws MacroExecutionException {

		// Checks run in a fixed order and the first match wins: excluded users, listed users,
		// excluded groups, listed groups.
		if (aUser == null)
			return false;

		// Not in users list
		if (commaSeparatedListValue(NOT_USERS_KEY).contains(aUser.getName()))
			return false;

		// In users list
		if (commaSeparatedListValue(USERS_KEY).contains(aUser.getName()))
			return true;

		// In excluded groups list
		if (Confluence.isGroupMember(aUser, commaSeparatedListValue(NOT_GROUPS_KEY)))
			return false;

		// In groups list
		if (Confluence.isGroupMember(aUser, commaSeparatedListValue(GROUPS_KEY)))
			return true;

		// Neither users nor groups are set
		if (!hasStringValue(USERS_KEY) &&
			!hasStringValue(GROUPS_KEY)) {
			return true;
		}

		return false;
	}

	public boolean isMobile() {

		// Newer versions read the device type from the conversion context; older ones treat a
		// missing servlet request as mobile.
		if (Confluence.isConfluenceVersionAtLeast("4.3.2")) {
			return "mobile".equals(getOutputDeviceType());
		} else {
			return Confluence.getServletRequest() == null;
		}
	}

	public boolean isOnPage() {
		// Unlike isPage, this is also true for a comment whose owner is a Page, because it goes
		// through getPage.
		return getPage() instanceof Page;
	}

	public boolean isPage() {
		return getConversionContext().getEntity() instanceof Page;
	}

	public boolean isPageOrBlogPost() {
		return isPage() || isBlogPost();
	}
	
	public boolean isPdf() {
		return getConversionContext().getOutputType().equalsIgnoreCase("pdf");
	}

	public boolean isValue(String key, String value) {
		// Exact, case-sensitive comparison.
		return stringValue(key, "").equals(value);
	}

	public GenericLinkParser linkParser(String key) {
		return Confluence.parseLink(stringValueUnescaped(key));
	}

	/**
	 * Get list of string values separated either by commas or spaces.
	 */
	public List<String> listValue(String key) {

		if (hasStringValue(key)) {
			return BravelixString.splitCommaOrSpaceSeparated(stringValue(key));
		} else {
			return new ArrayList<String>();
		}
	}

	public AbstractPage pageFromValue(String key) {
		return pageFromValue(key, getPage());
	}

	public AbstractPage pageFromValue(String key, AbstractPage defaultPage) {

		// Resolution order: missing value gives the default, "@self" gives the current page,
		// otherwise the value is parsed as a link.
		if (!hasStringValue(key)) {
			return defaultPage;
		}

		if (THIS_PAGE_SYMBOL.equals(stringValue(key))) {
			return getPage();
		}

		GenericLinkParser link = linkParser(key);
		// A link without a space key, e.g. "Setup", is looked up in the current space; "DOC:Setup"
		// uses space DOC.
		String spaceKey = link.getSpaceKey() == null ? getSpace().getKey() : link
			.getSpaceKey();

		// could be page title
		if (link.getDestinationTitle() == null) {
			// A link naming only a space resolves to that space's home page.
			return Confluence.getSpaceHomePage(spaceKey);
		} else {
			AbstractPage page = Confluence.getPage(spaceKey,
				link.getDestinationTitle());
			if (page == null && BravelixString.isSet(spaceKey)) {
				// Falls back to the raw parameter text as a title in the current space before
				// using the default.
				page = Confluence.getPage(getSpace(), stringValue(key));
			}
			return page == null ? defaultPage : page;
		}
	}

    public String pixelSize(String key)
    {
        // A zero default means no fallback value, so an unset parameter gives null.
        return pixelSize(key, Long.valueOf(0L));
    }

    public String pixelSize(String key, Long defaultValue)
    {
        String value = stringValue(key, null);
        if(!TextUtils.stringSet(value) && defaultValue.longValue() != 0L)
            value = String.valueOf(defaultValue);
        if(!TextUtils.stringSet(value))
            return null;
        // Bare numbers get a "px" unit, e.g. "120" becomes "120px"; values ending in "px" or "%"
        // are kept.
        if(!value.endsWith("px") && !value.endsWith("%"))
            value = value + "px";
        return value;
    }
    
	public String renderTemplate(String template) {
		return VelocityUtils.getRenderedTemplate(template, getVelocityContext());
	}

	/**
	 * New velocity context created on every call to execute
	 */
	public void resetVelocityContext() {
		velocityContext = null;
	}

	public void setDarkFeatureManager(DarkFeatureManager darkFeatureManager) {
		this.darkFeatureManager = darkFeatureManager;
	}

	public void setDefaultParameter(String key, Object value) {
		// The default goes only into the Velocity context, so stringValue, which reads the
		// parameters map, does not see it.
		if (!hasStringValue(key)) {
			velocityContextAdd(key, value);
		}
	}

	public void setParameters(Map parameters) {

		// Parameters are encoded before they are stored and copied, which is why urlValue later
		// turns "&amp;" back into "&".
		Confluence.encodeMap(parameters);
		this.parameters = parameters;

		// Make things easier for template developers.
		getVelocityContext().putAll(parameters);

		// The copy under the "parameters" key keeps every parameter reachable even when its name
		// clashes with a default entry.
		Map userParameters = new HashMap();
		for (Object key: parameters.keySet()) {
			userParameters.put(key, parameters.get(key));
		}
		getVelocityContext().put(PARAMETERS_KEY, userParameters);

	}

	public Space spaceFromValue(String key) {
		return Confluence.getSpace(spaceKeyFromValue(key));
	}

	public String spaceKeyFromValue(String key) {

		String spaceKey = stringValue(key);

		// Keep only the part before a colon.
		if (spaceKey.indexOf(":") != -1) {
			spaceKey = spaceKey.substring(0, spaceKey.indexOf(":"));
		}
		if (Confluence.getSpace(GeneralUtil.unescapeEntities(spaceKey)) == null) {
			spaceKey = getSpace().getKey();
		}
		return spaceKey;
	}

	public String stringValue(String key) {
		return stringValue(key, null);
	}

	/**
	 * Return the parameter value if set; otherwise the text looked up for
	 * defaultValue.
	 */
	public String stringValue(String key, String defaultValue) {
		String value = (String) getParameters().get(key);
		// An unset value returns the default passed through Confluence.getText rather than the
		// default itself.
		return TextUtils.stringSet(value) ? value : Confluence.getText(defaultValue);
	}

	public String stringValueUnescaped(String key) {
		return stringValueUnescaped(key, null);
	}

	public String stringValueUnescaped(String key, String defaultValue) {
		String value = stringValue(key, defaultValue);
		return GeneralUtil.unescapeEntities(value);
	}

	public String urlValue(String key) {

		// Reads the parameters map directly, so an unset value is returned unchanged with no
		// default.
		String value = (String) getParameters().get(key);
		if (!BravelixString.isSet(value))
			return value;

		value = value.replaceAll("&amp;", "&");

		// Absolute URLs (a scheme, other than a script one, then "://"), mailto links and anchors
		// are returned as is.
		if (value.matches("(?is)(?!(java|vb)script:)[a-z][a-z0-9+.-]*://.*")
			|| value.startsWith("mailto:") || value.startsWith("#")) {
			return value;
		}

		// This is an internal URL. Prefix it with the context path.
		value = BravelixString.ensureStartsWith(value, "/");
		value = BravelixString.ensureStartsWith(value, Confluence.getContextPath());
		return value;
	}

	/**
	 * Return list of Confluence users based on users/groups values. Return an
	 * empty list of the macro parameters don't include users/groups related
	 * values. Automatically includes group members.
	 */
	public List<User> usersValue() throws MacroExecutionException {
		// Excluded users are removed by User equality and the rest sorted by user name.
		List users = usersValue(GROUPS_KEY, USERS_KEY);// includes group members
		users.removeAll(usersValue(NOT_GROUPS_KEY, NOT_USERS_KEY));// not group
																	// members
		Collections.sort(users, new UserNameSortOrder());
		return users;
	}

	/**
	 * Given group and user keys, get list of users from those parameters.
	 */
	protected List<User> usersValue(String groupsKey, String usersKey)
		throws MacroExecutionException {

		// A set, so a user listed directly and through a group appears once.
		Set usernames = new HashSet();
		for (String groupName: commaSeparatedListValue(groupsKey)) {
			try {
				Group group = Confluence.getGroupManager()
					.getGroup(groupName);
				// A missing group is routed through the same catch as a lookup failure, so both
				// produce an error naming the group.
				if (group == null)
					throw new EntityException();
				for (Iterator it = Confluence.getGroupManager().getMemberNames(

				group).iterator(); it.hasNext();)
					usernames.add(it.next());
			} catch (EntityException e) {
				throw new MacroExecutionException("Couldn't find group "
					+ groupName);
			}
		}

		// Users here may be separated by commas or spaces, unlike isInUsers, which splits on
		// commas only.
		usernames.addAll(listValue(usersKey));

		try {
			return Confluence.usersFromNames(new ArrayList(usernames));
		} catch (EntityException ex) {
			throw new MacroExecutionException(ex.getMessage());
		}
	}

	public void velocityContextAdd(Object key, Object value) {
		// Adds to the Velocity context only; the parameters map is unchanged.
		getVelocityContext().put(key, value);
	}

	public ConversionContext getConversionContext() {
		return conversionContext;
	}

	protected void setConversionContext(ConversionContext conversionContext) {
		this.conversionContext = conversionContext;
	}

}
