/*
 * Loads the space template configuration from a JSON file into static caches on first use.
 * getSpaceTemplates does the read, and each other getter calls it when its own cache is null.
 * Parsing runs in a fixed order: metadata lists, access lists, template fields, then space
 * templates, which refer by name to the fields and accesses read before them. If the read fails,
 * every cache becomes an empty collection. reset clears the caches so the next getter rereads the
 * file, and uploadSettings checks a new file before moving it into place.
 */
package com.bravelix.datatemplates.model;

import com.atlassian.confluence.json.parser.JSONArray;
import com.atlassian.confluence.json.parser.JSONObject;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixOrderedMap;
import com.bravelix.core.util.BravelixString;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpaceTemplateSettings {
	/**
	 * Resolved to a path through BravelixFile.getBravelixFile; see getSpaceTemplatesFile.
	 */
	public static final String SPACE_TEMPLATES_FILENAME = "space-templates.json";
	public static final String SPACE_KEY_KEY = "spaceKey";
	public static final String SPACE_NAME_KEY = "spaceName";
	public static final String SPACE_DESCRIPTION_KEY = "spaceDescription";

	/**
	 * Keys inside the JSON. NAME_KEY and TYPE_KEY are shared by access entries, permission
	 * entries, template fields and space templates.
	 */
	protected static final String SPACE_TEMPLATES_KEY = "spaceTemplates";
	protected static final String ACCESS_LISTS_KEY = "accessLists";
	protected static final String TEMPLATES_FIELDS_KEY = "templateFields";
	protected static final String NAME_KEY = "name";
	protected static final String PERMISSIONS_KEY = "permissions";
	protected static final String TYPE_KEY = "type";
	protected static final String GRANT_KEY = "grant";
	protected static final String DESCRIPTION_KEY = "description";
	protected static final String ACCESS_KEY = "access";
	protected static final String SPACE_CATEGORIES_KEY = "spaceCategories";
	protected static final String TEMPLATE_SPACE_KEY_KEY = "templateSpaceKey";
	protected static final String ID_KEY = "id";
	protected static final String REQUIRED_KEY = "required";
	protected static final String HELP_TEXT_KEY = "helpText";
	protected static final String VALIDATION_KEY = "validation";
	protected static final String PLACEHOLDER_KEY = "placeholder";
	protected static final String SPACE_METADATA_KEY = "spaceMetadata";
	protected static final String PAGE_METADATA_KEY = "pageMetadata";
	protected static final String CREATE_SPACE_GROUPS_KEY = "createSpaceGroups";

	/**
	 * A permission type compared ignoring case; entries of this type need no name key.
	 */
	protected static final String ANONYMOUS = "anonymous";

	/**
	 * All six caches are set together, either by readSpaceTemplatesFromFile or by the empty
	 * fallback, and reset nulls them together. The getters all synchronize on the class, so they
	 * share one lock with the loader.
	 */
	protected static BravelixOrderedMap<String, SpaceTemplate> spaceTemplates;
	protected static BravelixOrderedMap<String, TemplateField> templateFields;
	protected static BravelixOrderedMap<String, Access> accesses;
	protected static List<String> pageMetadata;
	protected static List<String> spaceMetadata;
	protected static List<String> createSpaceGroups;

	/**
	 * A null cache triggers the full load, which fills this field along with the others.
	 */
	public static synchronized Map<String, Access> getAccesses() {
		if (accesses == null) {
			getSpaceTemplates();
		}
		return accesses;
	}

	public static synchronized List<String> getCreateSpaceGroups() {
		if (createSpaceGroups == null) {
			getSpaceTemplates();
		}
		return createSpaceGroups;
	}

	public static synchronized List<String> getPageMetadata() {
		if (pageMetadata == null) {
			getSpaceTemplates();
		}
		return pageMetadata;
	}

	public static synchronized List<String> getSpaceMetadata() {
		if (spaceMetadata == null) {
			getSpaceTemplates();
		}
		return spaceMetadata;
	}

	/**
	 * The lock is taken inside getSpaceTemplates, not here.
	 */
	public static SpaceTemplate getSpaceTemplate(String templateName) {
		return getSpaceTemplates().get(templateName);
	}

	public static synchronized BravelixOrderedMap<String, SpaceTemplate> getSpaceTemplates() {
		if (spaceTemplates == null) {
			try {
				// Passing false makes a successful parse replace the caches.
				readSpaceTemplatesFromFile(getSpaceTemplatesFile(), false);
			} catch (Exception ex) {
				// A missing file falls back to empty settings without logging; only a file that
				// exists but can't be read or parsed is logged.
				if (getSpaceTemplatesFile().exists()) {
					BravelixLog.logError("Failed to read " + SPACE_TEMPLATES_FILENAME, ex);
				}
				// The empty collections keep every getter non-null and stop the file from being
				// reread on each call until reset is called.
				spaceTemplates = new BravelixOrderedMap<String, SpaceTemplate>();
				templateFields = new BravelixOrderedMap<String, TemplateField>();
				accesses = new BravelixOrderedMap<String, Access>();
				pageMetadata = new ArrayList<String>();
				spaceMetadata = new ArrayList<String>();
				createSpaceGroups = new ArrayList<String>();
			}
		}
		return spaceTemplates;
	}

	public static File getSpaceTemplatesFile() {
		return BravelixFile.getBravelixFile(SPACE_TEMPLATES_FILENAME);
	}

	public static synchronized BravelixOrderedMap<String, TemplateField> getTemplateFields() {
		if (templateFields == null) {
			getSpaceTemplates();
		}
		return templateFields;
	}

	/**
	 * Every section is parsed into locals before any static field changes. A missing required
	 * array or a bad value throws a JSONException and leaves the previous caches as they were.
	 * With validateOnly true the result is only checked and then dropped.
	 */
	protected static void readSpaceTemplatesFromFile(File aFile, boolean validateOnly) throws Exception {
		String fileContents = BravelixFile.readFile(aFile);
		JSONObject allSettingsJSON = new JSONObject(fileContents);

		List<String> readPageMetadata = unpackStringList(allSettingsJSON.getJSONArray(PAGE_METADATA_KEY));
		List<String> readSpaceMetadata = unpackStringList(allSettingsJSON.getJSONArray(SPACE_METADATA_KEY));
		List<String> readCreateSpaceGroups = unpackStringList(allSettingsJSON.getJSONArray(CREATE_SPACE_GROUPS_KEY));
		BravelixOrderedMap<String, Access> readAccesses = unpackAccesses(allSettingsJSON.getJSONArray(ACCESS_LISTS_KEY));
		BravelixOrderedMap<String, TemplateField> readTemplateFields =
				unpackTemplateFields(allSettingsJSON.getJSONArray(TEMPLATES_FIELDS_KEY));
		// Must run after unpackAccesses and unpackTemplateFields, because templates look up fields
		// and access lists by name in their results.
		BravelixOrderedMap<String, SpaceTemplate> readTemplates =
				unpackSpaceTemplates(allSettingsJSON.getJSONArray(SPACE_TEMPLATES_KEY), readTemplateFields, readAccesses);

		if (!validateOnly) {
			spaceTemplates = readTemplates;
			templateFields = readTemplateFields;
			accesses = readAccesses;
			spaceMetadata = readSpaceMetadata;
			pageMetadata = readPageMetadata;
			createSpaceGroups = readCreateSpaceGroups;
		}
	}

	public static synchronized void reset() {
		spaceTemplates = null;
		templateFields = null;
		accesses = null;
		spaceMetadata = null;
		pageMetadata = null;
		createSpaceGroups = null;
	}

	/**
	 * Each access list has a name and permission entries. Each entry has a type, a grant array of
	 * permission strings, and a name unless the type is anonymous.
	 */
	protected static BravelixOrderedMap<String, Access> unpackAccesses(JSONArray accessesJSON) throws Exception {
		BravelixOrderedMap<String, Access> accesses = new BravelixOrderedMap<String, Access>();
		for (int i = 0; i < accessesJSON.length(); i++) {
			JSONObject accessJSON = accessesJSON.getJSONObject(i);
			String name = accessJSON.getString(NAME_KEY);
			JSONArray permissionsJSON = accessJSON.getJSONArray(PERMISSIONS_KEY);
			List<AccessPermission> permissions = new ArrayList<AccessPermission>();
			for (int j = 0; j < permissionsJSON.length(); j++) {
				JSONObject permissionJSON = permissionsJSON.getJSONObject(j);
				List<String> spacePermissions = unpackStringList(permissionJSON.getJSONArray(GRANT_KEY));
				String type = permissionJSON.getString(TYPE_KEY);
				// For example, {"type":"Anonymous","grant":[...]} gets "" as its user or group and
				// has no name key read at all.
				String userOrGroup = ANONYMOUS.equalsIgnoreCase(type) ? "" : permissionJSON.getString(NAME_KEY);
				AccessPermission accessPermission = new AccessPermission(type, userOrGroup, spacePermissions);
				permissions.add(accessPermission);
			}
			accesses.put(name, new Access(name, permissions));
		}
		return accesses;
	}

	/**
	 * name, description, templateSpaceKey, templateFields and access are required.
	 * spaceCategories, spaceKey, spaceName and spaceDescription default to "".
	 */
	protected static BravelixOrderedMap<String, SpaceTemplate> unpackSpaceTemplates(JSONArray spaceTemplatesJSON,
			BravelixOrderedMap<String, TemplateField> readTemplateFields, BravelixOrderedMap<String, Access> allAccesses)
			throws Exception {
		BravelixOrderedMap<String, SpaceTemplate> spaceTemplates = new BravelixOrderedMap<String, SpaceTemplate>();
		for (int i = 0; i < spaceTemplatesJSON.length(); i++) {
			JSONObject spaceTemplateJSON = spaceTemplatesJSON.getJSONObject(i);
			String name = spaceTemplateJSON.getString(NAME_KEY);
			String description = spaceTemplateJSON.getString(DESCRIPTION_KEY);
			String categories =
					spaceTemplateJSON.has(SPACE_CATEGORIES_KEY) ? spaceTemplateJSON.getString(SPACE_CATEGORIES_KEY) : "";
			// Categories are stored as a single comma-separated string and split here.
			List<String> spaceCategories = BravelixString.splitCommaSeparated(categories);
			String templateSpaceKey = spaceTemplateJSON.getString(TEMPLATE_SPACE_KEY_KEY);
			String spaceKey = spaceTemplateJSON.has(SPACE_KEY_KEY) ? spaceTemplateJSON.getString(SPACE_KEY_KEY) : "";
			String spaceName = spaceTemplateJSON.has(SPACE_NAME_KEY) ? spaceTemplateJSON.getString(SPACE_NAME_KEY) : "";
			String spaceDescription =
					spaceTemplateJSON.has(SPACE_DESCRIPTION_KEY) ? spaceTemplateJSON.getString(SPACE_DESCRIPTION_KEY) : "";
			JSONArray templateFieldsJSON = spaceTemplateJSON.getJSONArray(TEMPLATES_FIELDS_KEY);
			List<TemplateField> templateFields = new ArrayList<TemplateField>();
			for (int j = 0; j < templateFieldsJSON.length(); j++) {
				// An id not defined in the top-level templateFields array is dropped without
				// error, so validation accepts it. Unknown access names below are handled the same
				// way.
				String id = templateFieldsJSON.getString(j);
				TemplateField templateField = readTemplateFields.get(id);
				if (templateField != null) {
					templateFields.add(templateField);
				}
			}
			JSONArray accessesJSON = spaceTemplateJSON.getJSONArray(ACCESS_KEY);
			List<Access> accesses = new ArrayList<Access>();
			for (int j = 0; j < accessesJSON.length(); j++) {
				String accessName = accessesJSON.getString(j);
				Access access = allAccesses.get(accessName);
				if (access != null) {
					accesses.add(access);
				}
			}
			spaceTemplates.put(name, new SpaceTemplate(name, description, spaceCategories, templateSpaceKey, spaceKey,
					spaceName, spaceDescription, templateFields, accesses));
		}
		return spaceTemplates;
	}

	/**
	 * Each element is read as a string; an empty array gives an empty list.
	 */
	protected static List<String> unpackStringList(JSONArray stringListJSON) throws Exception {
		List<String> strings = new ArrayList<String>();
		for (int i = 0; i < stringListJSON.length(); i++) {
			strings.add(stringListJSON.getString(i));
		}
		return strings;
	}

	/**
	 * id and name are required. type, helpText, placeholder and validation default to "", and
	 * TemplateField.setType turns a blank type into DEFAULT.
	 */
	protected static BravelixOrderedMap<String, TemplateField> unpackTemplateFields(JSONArray templateFieldsJSON)
			throws Exception {
		BravelixOrderedMap<String, TemplateField> templateFields = new BravelixOrderedMap<String, TemplateField>();
		for (int i = 0; i < templateFieldsJSON.length(); i++) {
			JSONObject templateFieldJSON = templateFieldsJSON.getJSONObject(i);
			String id = templateFieldJSON.getString(ID_KEY);
			String name = templateFieldJSON.getString(NAME_KEY);
			String type = templateFieldJSON.has(TYPE_KEY) ? templateFieldJSON.getString(TYPE_KEY) : "";
			String helpText = templateFieldJSON.has(HELP_TEXT_KEY) ? templateFieldJSON.getString(HELP_TEXT_KEY) : "";
			String placeholder =
					templateFieldJSON.has(PLACEHOLDER_KEY) ? templateFieldJSON.getString(PLACEHOLDER_KEY) : "";
			String validation =
					templateFieldJSON.has(VALIDATION_KEY) ? templateFieldJSON.getString(VALIDATION_KEY) : "";
			// The short-circuit means getBoolean is only called when the key is present; an absent
			// key means not required.
			boolean required =
					templateFieldJSON.has(REQUIRED_KEY) && templateFieldJSON.getBoolean(REQUIRED_KEY);
			templateFields.put(id, new TemplateField(id, name, type, helpText, placeholder, validation, required));
		}
		return templateFields;
	}

	/**
	 * Validates the upload before it replaces the live file, then resets so the next read loads
	 * it. A file that can't be moved into place fails the upload.
	 */
	public static synchronized void uploadSettings(File uploadedFile) throws Exception {
		// Parsing with validateOnly leaves the live caches untouched, and any parse error
		// propagates to the caller before the move.
		readSpaceTemplatesFromFile(uploadedFile, true);
		// The upload is moved, not copied, so it no longer exists at its old path afterward.
		// REPLACE_EXISTING overwrites the current settings file.
		Files.move(uploadedFile.toPath(), getSpaceTemplatesFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
		reset();
	}

}
