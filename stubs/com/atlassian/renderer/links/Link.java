package com.atlassian.renderer.links;

/* Stand-in for the Confluence host (not the real product): a link found in wiki markup. */
public class Link {
}
