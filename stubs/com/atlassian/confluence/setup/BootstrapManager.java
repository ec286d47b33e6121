package com.atlassian.confluence.setup;

import java.io.File;

/* Stand-in for the Confluence host (not the real product): the home folder, "confluence.home" or a folder in the temp dir. */
public class BootstrapManager {
	public String getConfluenceHome() {
		return System.getProperty("confluence.home",
				new File(System.getProperty("java.io.tmpdir"), "confluence-home").getPath());
	}

	public String getTempDirectory() {
		return new File(getConfluenceHome(), "temp").getPath();
	}
}
