/*
 * Action that copies the stored space definitions into a JSON file in the Confluence temp
 * directory and publishes a download path for it, marked with a JSON content type. validate flags
 * any user who is not a Confluence administrator.
 */
package com.bravelix.datatemplates.actions;

import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.datatemplates.model.SpaceDefinitionSettings;

import java.io.File;

public class DownloadSpaceDefinitionsAction extends DataTemplatesActionSupport {

	protected String downloadPath;

	/*
	 * ACTIONS
	 */

	@Override
	public String execute() throws Exception {
		File dataFile = BravelixFile.getConfluenceTempDirectoryPath("space-definitions.json");
		String settings = BravelixFile.readFile(SpaceDefinitionSettings.getSpaceDefinitionsFile());
		// The same temp file name is reused, so each run overwrites the last export; the file is
		// written before being opened for download.
		BravelixFile.write(settings, dataFile);
		setDownloadPath(BravelixFile.prepareDownloadPath(dataFile.getPath()) + "?contentType=application/json");
		BravelixFile.allowUserToDownload(dataFile);
		return SUCCESS;
	}

	/**
	 * @return the downloadPath
	 */
	public String getDownloadPath() {
		return downloadPath;
	}

	/**
	 * @param downloadPath the downloadPath to set
	 */
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	/*
	 * METHODS
	 */

	@Override
	public void validate() {
		super.validate();
		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("com.bravelix.datatemplates.insufficient.permissions"));
		}
	}
}
