package com.atlassian.renderer.links;

/* Stand-in for the Confluence host (not the real product): parses "SPACEKEY:Page Title#anchor". */
public class GenericLinkParser {
	protected String spaceKey;
	protected String destinationTitle;
	protected String anchor;

	/**
	 * Reads only space, title and anchor; Confluence's parser handles attachment and user links.
	 */
	public GenericLinkParser(String link) {
		String rest = link == null ? "" : link.trim();
		int hash = rest.indexOf('#');
		if (hash != -1) {
			anchor = rest.substring(hash + 1);
			rest = rest.substring(0, hash);
		}
		int colon = rest.indexOf(':');
		if (colon != -1) {
			spaceKey = rest.substring(0, colon).trim();
			rest = rest.substring(colon + 1);
		}
		destinationTitle = rest.trim().isEmpty() ? null : rest.trim();
	}

	public String getAnchor() {
		return anchor;
	}

	public String getDestinationTitle() {
		return destinationTitle;
	}

	public String getSpaceKey() {
		return spaceKey;
	}
}
