/*
 * Loads space definitions keyed by space key from a JSON settings file, once, and caches them in a
 * static map. A read or parse failure caches an empty map, and it is logged only when the file
 * exists. reset drops the cache so the next access reads the file again. uploadSettings parses an
 * uploaded file first, so an invalid file throws before anything changes. Only then does it move
 * the file over the settings file and reset.
 */
package com.bravelix.datatemplates.model;

import com.atlassian.confluence.json.parser.JSONArray;
import com.atlassian.confluence.json.parser.JSONObject;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class SpaceDefinitionSettings {
    public static final String SPACE_DEFINITIONS_FILENAME =
            "space-definitions.json";

    protected static final String SPACE_DEFINITIONS_KEY = "spaceDefinitions";
    protected static final String NAME_KEY = "name";
    protected static final String SPACE_KEY_KEY = "key";
    protected static final String SPACE_TEMPLATE_KEY = "spaceTemplate";
    protected static final String DESCRIPTION_KEY = "description";

    /**
     * Null means not yet loaded; it stays filled until reset is called.
     */
    protected static Map<String, SpaceDefinition> spaceDefinitions;

    public static SpaceDefinition getSpaceDefinition(Space aSpace) {
        // Returns null for a null space or for a space key with no definition.
        return (aSpace == null) ? null
                : getSpaceDefinitions().get(aSpace.getKey());
    }

    public static synchronized Map<String, SpaceDefinition> getSpaceDefinitions() {
        if (spaceDefinitions == null) {
            try {
                spaceDefinitions = readSpaceDefinitionsFromFile(
                        getSpaceDefinitionsFile());
            }
            catch (Exception ex) {
                // A missing file is treated as no definitions and logs nothing; the empty map is
                // cached, so a file added later is only read after reset.
                if (getSpaceDefinitionsFile().exists()) {
                    BravelixLog.logError("Failed to read " + SPACE_DEFINITIONS_FILENAME,
                            ex);
                }
                spaceDefinitions = new HashMap<String, SpaceDefinition>();
            }
        }
        return spaceDefinitions;
    }

    public static File getSpaceDefinitionsFile() {
        return BravelixFile.getBravelixFile(SPACE_DEFINITIONS_FILENAME);
    }

    protected static Map<String, SpaceDefinition> readSpaceDefinitionsFromFile(
            File aFile) throws Exception {
        String fileContents = BravelixFile.readFile(aFile);
        return unpackSpaceDefinitions(fileContents);
    }

    public static void reset() {
        // Not synchronized; it only clears the reference, and the next getSpaceDefinitions call
        // reloads.
        spaceDefinitions = null;
    }

    protected static Map<String, SpaceDefinition> unpackSpaceDefinitions(
            String json) throws Exception {
        JSONObject settings = new JSONObject(json);
        JSONArray spaceDefinitionsJSON = settings.getJSONArray(SPACE_DEFINITIONS_KEY);

        Map<String, SpaceDefinition> definitions =
                new HashMap<String, SpaceDefinition>();
        // Every entry needs name, key, description and spaceTemplate, or the whole load throws; a
        // repeated key keeps the last entry.
        for (int i = 0; i < spaceDefinitionsJSON.length(); i++) {
            JSONObject spaceDefinitionJSON = spaceDefinitionsJSON.getJSONObject(i);
            String name = spaceDefinitionJSON.getString(NAME_KEY);
            String key = spaceDefinitionJSON.getString(SPACE_KEY_KEY);
            String description = spaceDefinitionJSON.getString(DESCRIPTION_KEY);
            String spaceTemplate = spaceDefinitionJSON.getString(SPACE_TEMPLATE_KEY);
            definitions.put(key, new SpaceDefinition(name, key, description,
                    spaceTemplate));
        }
        return definitions;
    }

    public static synchronized void uploadSettings(File uploadedFile)
            throws Exception {
        // check to make sure it is valid
        readSpaceDefinitionsFromFile(uploadedFile);

        // replace the space definitions file with the uploaded settings
        Files.move(uploadedFile.toPath(), getSpaceDefinitionsFile().toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The move is done only after the uploaded file parsed, so the next lookup reads the new
        // contents.
        reset();
    }
}
