/*
 * Checks MacroParser on storage markup. It finds macros by name, including ones nested in another
 * macro's body, and filters them by a parameter value. It also replaces one macro with other
 * markup and throws on unclosed markup.
 */
package com.bravelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.core.confluence.MacroParser;

import java.util.List;

import org.junit.Test;

public class MacroParserTest {
	/**
	 * The panel's body holds fields A and B, and an empty self-closed field follows the panel, so
	 * a field search finds three. The panel's title is entity-escaped.
	 */
	static final String STORAGE = "<p>x</p><ac:structured-macro ac:name=\"panel\">"
		+ "<ac:parameter ac:name=\"title\">Tom &amp; Jerry</ac:parameter><ac:rich-text-body>"
		+ "<ac:structured-macro ac:name=\"field\"><ac:parameter ac:name=\"name\">A</ac:parameter></ac:structured-macro>"
		+ "<ac:structured-macro ac:name=\"field\"><ac:parameter ac:name=\"name\">B</ac:parameter></ac:structured-macro>"
		+ "</ac:rich-text-body></ac:structured-macro><ac:structured-macro ac:name=\"field\" />";

	@Test
	public void readsNestedMacrosWithTheirOwnParameters() throws Exception {
		List<MacroDefinition> panels = MacroParser.extractMacrosFromStorageFormat(null, STORAGE, "panel");
		assertEquals(1, panels.size());
		// getStringParameter unescapes &amp;, and a nested macro's name parameter is not seen as
		// the panel's.
		assertEquals("Tom & Jerry", MacroParser.getStringParameter(panels.get(0), "title"));
		assertNull(MacroParser.getStringParameter(panels.get(0), "name"));

		List<MacroDefinition> fields = MacroParser.extractMacrosFromStorageFormat(null, STORAGE, "field");
		assertEquals(3, fields.size());
		// Matches come in document order, so index 1 is B.
		assertEquals("B", fields.get(1).getParameter("name"));
		List<MacroDefinition> onlyB = MacroParser.extractMacrosFromStorageFormat(null, STORAGE, "field", "name", "B");
		assertEquals(1, onlyB.size());
	}

	@Test
	public void replacesTheMatchingMacroOnly() throws Exception {
		MacroDefinition b = MacroParser.extractMacrosFromStorageFormat(null, STORAGE, "field", "name", "B").get(0);
		String replaced = MacroParser.replaceMacroInStorageFormat(null, STORAGE, b, "<b>value</b>");
		// Only B's markup is swapped; the rest of the text, A included, stays unchanged.
		assertEquals(STORAGE.replace("<ac:structured-macro ac:name=\"field\"><ac:parameter ac:name=\"name\">B"
			+ "</ac:parameter></ac:structured-macro>", "<b>value</b>"), replaced);
	}

	@Test(expected = XhtmlException.class)
	public void unclosedMarkupThrows() throws Exception {
		MacroParser.extractMacrosFromStorageFormat(null,
			"<ac:structured-macro ac:name=\"field\"><ac:parameter ac:name=\"name\">A</ac:parameter>", "field");
	}
}
