/*
 * Bean that exposes the license check to Velocity templates, using a PluginLicenseManager injected
 * through its setter.
 */
package com.bravelix.datatemplates.model;

import com.atlassian.upm.api.license.PluginLicenseManager;

@SuppressWarnings("deprecation")
public class DataTemplatesVelocityBridge {

	protected PluginLicenseManager pluginLicenseManager;

	public PluginLicenseManager getPluginLicenseManager() {
		return pluginLicenseManager;
	}

	/**
	 * The manager must be set first, because DataTemplates.isLicensed calls getLicense() on it.
	 */
	public boolean isLicensed() {
		return DataTemplates.isLicensed(getPluginLicenseManager());
	}
	

	// SETTERS

	public void setPluginLicenseManager(
			PluginLicenseManager pluginLicenseManager) {
		this.pluginLicenseManager = pluginLicenseManager;
	}

}
