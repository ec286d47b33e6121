/*
 * Static string helpers: whitespace cleanup, camel-case and title-case conversion, regex-based
 * paragraph and tag stripping, splitting into trimmed, non-empty, entity-unescaped fields, simple
 * key=value properties, Base64 conversion and wildcard matching. Every split variant and
 * getProperties funnel into split(string, separator), and join, camelCase and i18nSafe build on
 * other helpers here.
 */
package com.bravelix.core.util;

import com.atlassian.confluence.util.GeneralUtil;
import com.bravelix.core.confluence.Confluence;
import com.opensymphony.util.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.WordUtils;

public class BravelixString {

	public static String camelCase(String aString) {
		if (!isSet(aString)) {
			return "";
		}
		// Keeps the original first character, so "user name" becomes "User Name", then "UserName",
		// then "userName".
		String firstChar = aString.substring(0, 1);
		String camelized = removeWhiteSpace(titleize(aString));
		return firstChar + camelized.substring(1);
	}

	public static String chunk(String aString, int n) {
		StringBuilder builder = new StringBuilder();
		// Inserts a newline after every n characters: "abcdefg" with n 3 gives "abc\ndef\ng".
		while (aString.length() > n) {
			builder.append(aString.substring(0, n));
			builder.append("\n");
			aString = aString.substring(n);
		}
		builder.append(aString);
		return builder.toString();
	}

	public static String cleanWhitespace(String aString) {
		aString = aString.trim().replaceAll("\\s+", " ");
		StringBuffer buffer = new StringBuffer(aString.length());
		CharacterIterator it = new StringCharacterIterator(aString);
		for (char c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
			// Whitespace is first trimmed and each run collapsed to one space; then a backslash
			// goes before every single or double quote.
			boolean quote = ((c == '"') | (c == '\''));
			if (quote) {
				buffer.append('\\');
			}
			buffer.append(c);
		}
		return buffer.toString();
	}

	public static String decodeSpecialCharacters(String aString) {
		// Only &amp; is decoded, in one pass, so &amp;lt; becomes &lt;.
		return aString.replaceAll("&amp;", "&");
	}

	public static String decodeURL(String aString) {
		// Check if aString has been encoded before decoding it
		return GeneralUtil.shouldUrlDecode(aString) ? GeneralUtil
		    .urlDecode(aString) : aString;
	}

	public static String ensureOuterParagraph(String aString,
	    boolean wantsParagraph) {
		// Strips p tags around a match on one line (the dot skips line breaks), then wraps the
		// text in a p element only when wantsParagraph is true.
		String trimmed = aString.trim().replaceAll("<[pP]>(.*)</[pP]>", "$1");
		return wantsParagraph ? "<p>" + trimmed + "</p>" : trimmed;
	}

	public static String ensureStartsWith(String aString, String prefix) {
		return aString.startsWith(prefix) ? aString : prefix + aString;
	}

	public static boolean equal(String string1, String string2) {
		// Two nulls count as equal; null and any string do not.
		return string1 == null ? string2 == null : string1.equals(string2);
	}

	public static String formatProperties(Properties aProperties) {
		StringBuilder builder = new StringBuilder();
		// Order follows the Properties key set, which has no fixed order.
		for (Object key : aProperties.keySet()) {
			builder.append(key);
			builder.append("=");
			builder.append(aProperties.get(key));
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * @return bytes encoded as Base64
	 */
	public static String fromBytes(byte[] bytes) {
		return new String(Base64.encodeBase64(bytes));
	}

	public static Properties getProperties(String propertiesString) {
		Properties properties = new Properties();
		for (String line : BravelixString.split(propertiesString, "\n")) {
			// Splits each line at its first '=', so "x=1=2" gives key x and value 1=2; lines
			// without '=' and blank lines are dropped.
			int spot = line.indexOf("=");
			if (spot != -1) {
				properties.put(line.substring(0, spot), line.substring(spot + 1));
			}
		}
		return properties;
	}

	public static InputStream inputStream(String string) {
		return new ByteArrayInputStream(string.getBytes(Charset.forName("UTF-8")));
	}

	public static boolean isSet(String aString) {
		// Whitespace-only text counts as not set.
		return aString != null && TextUtils.stringSet(aString.trim());
	}

	public static String join(String a, String b) {
		BravelixList<String> list = new BravelixList<String>();
		list.add(a);
		list.add(b);
		// Joins with a space and skips nulls: join("a", null) is "a".
		return list.join();
	}

	public static boolean matchesAnyPattern(Object aString, List<String> patterns) {
		if (!(aString instanceof String)) {
			return false;
		}
		for (String pattern : patterns) {
			// A trailing * means a prefix match, so "ab*" matches "abc" and a lone "*" matches any
			// string; other patterns must match exactly. Non-strings never match.
			if (pattern.endsWith("*")) {
				pattern = pattern.substring(0, pattern.length() - 1);
				if (((String) aString).startsWith(pattern)) {
					return true;
				}
			} else if (aString.equals(pattern)) {
				return true;
			}
		}
		return false;
	}

	public static String lineSeparator() {
		return System.getProperty("line.separator");
	}

	public static String removeOuterParagraph(String aString) {
		// Strips only when the whole trimmed text is one p element with no p tag inside;
		// "<p>a</p><p>b</p>" is left unchanged.
		return aString.trim().replaceAll("^<[pP]>((?:(?!</?[pP]>).)*)</[pP]>$", "$1");
	}

	/**
	 * @return aString with HTML start tags removed
	 */
	public static String removeTags(String aString) {
		// End tags start with '/', not a letter, so "<b>x</b>" becomes "x</b>".
		return aString.replaceAll("<[A-Za-z]+[^>]*>", "");
	}

	public static String removeWhiteSpace(String aString) {
		return aString == null ? "" : aString.replaceAll("\\s", "");
	}

	public static List<String> sortSplit(String string, String separator) {
		List<String> items = split(string, separator);
		// Sorts the new list from split in place, ignoring case.
		Collections.sort(items, String.CASE_INSENSITIVE_ORDER);
		return items;
	}

	public static List<String> split(String string) {
		return split(string, "\\s+");
	}

	public static List<String> split(String string, String separator) {
		BravelixList<String> list = new BravelixList<String>();
		// Null or empty input yields an empty list; each field is trimmed, unescaped, and dropped
		// when empty.
		if (!TextUtils.stringSet(string)) {
			return list;
		}
		for (Iterator<String> it = new BravelixList<String>(string.trim().split(
		    separator)).iterator(); it.hasNext();) {
			String field = it.next();
			if (TextUtils.stringSet(field)) {
				list.add(GeneralUtil.unescapeEntities(field.trim()));
			}
		}
		return list;
	}

	public static List<String> splitCommaSeparated(String string) {
		return split(string, "\\s*,\\s*");
	}

	public static List<String> splitCommaOrSpaceSeparated(String string) {
		return split(string, "[\\s,]+");
	}

	/**
	 * Take a name and make it into a label, e.g. titleize "userName" will become
	 * "User Name".
	 */
	public static String titleize(String string) {
		if (string == null) {
			return string;
		}
		// Adds a space before each capital that follows a non-capital, then capitalizeFully
		// lowercases the rest of each word: "userName" gives "User Name", but "HTMLPage" has no
		// such pair and gives "Htmlpage".
		Pattern pattern = Pattern.compile("([^A-Z])([A-Z])");
		Matcher matcher = pattern.matcher(string);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(buffer, "$1 $2");
		}
		matcher.appendTail(buffer);
		char[] delimiters = { ' ', '-' };
		return WordUtils.capitalizeFully(buffer.toString(), delimiters);
	}

	public static byte[] toBytes(String string) {
		return Base64.decodeBase64(string.getBytes());
	}

	public static String trimToNull(String string) {
		return isSet(string) ? string.trim() : null;
	}

	public static String trimToString(String string) {
		return isSet(string) ? string.trim() : "";
	}

	public static String unescape(String aString) {
		return GeneralUtil.unescapeEntities(aString);
	}

	public static String i18nSafe(String key) {
		return removeTags(Confluence.getText(key));
	}
}
