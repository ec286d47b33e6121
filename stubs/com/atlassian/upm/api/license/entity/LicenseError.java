package com.atlassian.upm.api.license.entity;

/* Stand-in for the Confluence host (not the real product): why an installed licence is not valid. */
public enum LicenseError {
	EXPIRED, VERSION_MISMATCH
}
