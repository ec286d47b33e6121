package com.atlassian.user;

/* Stand-in for the Confluence host (not the real product): a user or group look-up failure. */
public class EntityException extends Exception {
}
