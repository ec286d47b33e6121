package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

/* Stand-in for the Confluence host (not the real product): an installed licence. */
public interface PluginLicense {
	Option<LicenseError> getError();
}
