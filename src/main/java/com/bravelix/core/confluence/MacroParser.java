/*
 * Scans storage-format text with one regular expression for the opening, closing and self-closing
 * ac: tags of macros, parameters and bodies, and keeps a stack of open elements. findMacros
 * creates a FoundMacro when a macro opens and fills in its name, parameters, body and end offset
 * when it closes. The extract methods filter that list by name and parameter, and
 * replaceMacroInStorageFormat splices new text between a found macro's offsets. Mismatched or
 * unclosed tags raise XhtmlException.
 */
package com.bravelix.core.confluence;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the ac:structured-macro elements out of storage format, nested ones included.
 */
public class MacroParser {

	/**
	 * Group 1 is a closing slash, 2 the element name, 3 the attribute text and 4 a self-closing
	 * slash; \b stops a tag such as ac:parameters from matching as ac:parameter.
	 */
	protected static final Pattern TAG = Pattern.compile(
		"<(/?)ac:(structured-macro|parameter|rich-text-body|plain-text-body)\\b([^>]*?)(/?)>");
	/**
	 * Gives a macro its name and a parameter its key.
	 */
	protected static final Pattern NAME_ATTRIBUTE = Pattern.compile("ac:name\\s*=\\s*\"([^\"]*)\"");

	/**
	 * A macro found in storage format, with where it starts and ends.
	 */
	protected static class FoundMacro {
		MacroDefinition macro;
		int start;
		int end;
	}

	/**
	 * One open element while scanning: its tag, where its content starts, and for a macro what
	 * has been read of it so far.
	 */
	protected static class OpenElement {
		String tag;
		String name;
		int start;
		int contentStart;
		Map<String, String> parameters = new HashMap<String, String>();
		String body;
		FoundMacro macro;
	}

	public static List<MacroDefinition> extractMacrosFromStorageFormat(AbstractPage page,
		String storageFormat, String macroName) throws XhtmlException {
		List<MacroDefinition> macros = new ArrayList<MacroDefinition>();
		for (FoundMacro found : findMacros(storageFormat)) {
			if (found.macro.getName().equals(macroName)) {
				macros.add(found.macro);
			}
		}
		return macros;
	}

	public static List<MacroDefinition> extractMacrosFromStorageFormat(AbstractPage page,
		String storageFormat, String macroName, String paramName, String paramValue)
		throws XhtmlException {
		List<MacroDefinition> macros = new ArrayList<MacroDefinition>();
		for (MacroDefinition macro : extractMacrosFromStorageFormat(page, storageFormat, macroName)) {
			// paramValue must not be null; a macro whose parameter is null is left out.
			if (paramValue.equals(getStringParameter(macro, paramName))) {
				macros.add(macro);
			}
		}
		return macros;
	}

	/**
	 * Every macro in document order; a macro inside another's body comes after it.
	 */
	protected static List<FoundMacro> findMacros(String storageFormat) throws XhtmlException {
		List<FoundMacro> found = new ArrayList<FoundMacro>();
		if (storageFormat == null) {
			return found;
		}
		LinkedList<OpenElement> open = new LinkedList<OpenElement>();
		Matcher matcher = TAG.matcher(storageFormat);
		while (matcher.find()) {
			String tag = matcher.group(2);
			if (matcher.group(1).isEmpty()) {
				OpenElement element = new OpenElement();
				element.tag = tag;
				element.start = matcher.start();
				element.contentStart = matcher.end();
				Matcher name = NAME_ATTRIBUTE.matcher(matcher.group(3));
				element.name = name.find() ? name.group(1) : null;
				if (tag.equals("structured-macro")) {
					element.macro = new FoundMacro();
					element.macro.start = element.start;
					// Added when the macro opens, so an outer macro is listed before the macros
					// nested inside it.
					found.add(element.macro);
				}
				// A self-closing macro is finished at once with no parameters and a null body;
				// other self-closing elements are not pushed and add nothing.
				if (matcher.group(4).isEmpty()) {
					open.push(element);
				} else if (element.macro != null) {
					closeMacro(element, matcher.end());
				}
				continue;
			}
			// A closing tag must match the innermost open element, or its offset is reported.
			if (open.isEmpty() || !open.peek().tag.equals(tag)) {
				throw new XhtmlException("Unexpected </ac:" + tag + "> at " + matcher.start());
			}
			OpenElement element = open.pop();
			String content = storageFormat.substring(element.contentStart, matcher.start());
			OpenElement parent = open.peek();
			if (tag.equals("structured-macro")) {
				closeMacro(element, matcher.end());
			} else if (parent != null && parent.tag.equals("structured-macro")) {
				if (tag.equals("parameter")) {
					parent.parameters.put(element.name, GeneralUtil.unescapeEntities(content));
				} else {
					// A body wrapped wholly in CDATA, with only whitespace around it, is
					// unwrapped, so "<![CDATA[a<b]]>" gives "a<b"; any other body, such as rich
					// text, stays as raw markup with any nested macros.
					parent.body = content.replaceAll("(?s)^\\s*<!\\[CDATA\\[(.*)\\]\\]>\\s*$", "$1");
				}
			}
		}
		// Each pushed macro has been popped and closed before a normal return, so every FoundMacro
		// returned has its definition and end set.
		if (!open.isEmpty()) {
			throw new XhtmlException("Unclosed <ac:" + open.peek().tag + "> at " + open.peek().start);
		}
		return found;
	}

	protected static void closeMacro(OpenElement element, int end) {
		element.macro.macro = new MacroDefinition(element.name, element.parameters, element.body);
		// end is the offset just after the closing tag, so a splice replaces the whole element.
		element.macro.end = end;
	}

	/**
	 * The first macro of that name in the page's body; null when there is none.
	 */
	public static MacroDefinition firstMacro(AbstractPage page, String macroName)
		throws XhtmlException {
		// A null page gives a null body, hence no macros, and so null.
		List<MacroDefinition> macros = extractMacrosFromStorageFormat(page,
			Confluence.getBodyAsString(page), macroName);
		return macros.isEmpty() ? null : macros.get(0);
	}

	public static boolean getBooleanParameter(MacroDefinition macro, String paramName) {
		// Boolean.parseBoolean gives true only for "true" in any letter case; a missing parameter
		// gives false.
		return Boolean.parseBoolean(getStringParameter(macro, paramName));
	}

	public static String getStringParameter(MacroDefinition macro, String paramName) {
		return macro.getParameter(paramName);
	}

	/**
	 * Replaces the first macro in storageFormat that has the same name, parameters and body.
	 */
	public static String replaceMacroInStorageFormat(AbstractPage page, String storageFormat,
		MacroDefinition macro, String replacement) throws XhtmlException {
		for (FoundMacro found : findMacros(storageFormat)) {
			// Matches on name, parameter map and body text; String.valueOf lets two null bodies
			// match. The offsets come from scanning this same storageFormat, only the first match
			// is replaced, and with no match the text comes back unchanged.
			if (found.macro.getName().equals(macro.getName())
				&& found.macro.getParameters().equals(macro.getParameters())
				&& String.valueOf(found.macro.getBodyText()).equals(String.valueOf(macro.getBodyText()))) {
				return storageFormat.substring(0, found.start) + replacement
					+ storageFormat.substring(found.end);
			}
		}
		return storageFormat;
	}
}
