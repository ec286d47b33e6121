package com.atlassian.confluence.setup.settings;

/* Stand-in for the Confluence host (not the real product): the global settings. */
public class SettingsManager {
	protected String baseUrl = System.getProperty("confluence.base.url", "http://localhost:8090/confluence");

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
