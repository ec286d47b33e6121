package com.atlassian.confluence.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang.StringEscapeUtils;

/* Stand-in for the Confluence host (not the real product): string helpers and the host's version. */
public class GeneralUtil {
	/**
	 * A fixed number, unlike Confluence, which reports the running instance's version.
	 */
	public static String getVersionNumber() {
		return "5.10.0";
	}

	public static String htmlEncode(String text) {
		return StringEscapeUtils.escapeHtml(text);
	}

	public static boolean shouldUrlDecode(String text) {
		return text != null && text.matches("(?s).*%[0-9A-Fa-f]{2}.*");
	}

	public static String unescapeEntities(String text) {
		return StringEscapeUtils.unescapeHtml(text);
	}

	public static String urlDecode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return text;
		}
	}
}
