package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/* Stand-in for the Confluence host (not the real product): the plugin's licence. No licence is ever installed here. */
public class PluginLicenseManager {
	/**
	 * Always none in this stub, unlike UPM, which returns the licence installed for the plugin.
	 */
	public Option<PluginLicense> getLicense() {
		return Option.none();
	}
}
