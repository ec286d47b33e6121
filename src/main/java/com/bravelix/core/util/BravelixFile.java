/*
 * Resolves files in the host's home and temporary folders through the BootstrapManager taken from
 * the Spring container, reads and writes them as UTF-8 text, and turns temporary files into
 * download links. allowUserToDownload registers the same link that prepareDownloadPath builds with
 * the GateKeeper, keyed to the current user, so link and permission match.
 */
package com.bravelix.core.util;

import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.core.confluence.Confluence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class BravelixFile {

	protected static BootstrapManager getBootstrapManager() {
		return (BootstrapManager) ContainerManager.getComponent("bootstrapManager");
	}

	/**
	 * Grants the logged-in user the download of the file.
	 */
	public static void allowUserToDownload(File aFile) {
		((GateKeeper) ContainerManager.getComponent("gateKeeper")).addKey(
			prepareDownloadPath(aFile.getPath()), Confluence.getConfluenceUser());
	}

	/**
	 * @return the file in the plugin's data folder under the host's home, which is made when
	 *         missing
	 */
	public static File getBravelixFile(String filename) {
		File folder = new File(getBootstrapManager().getConfluenceHome(), "bravelix");
		// mkdirs returns false when the folder already exists; the result is ignored, so a failed
		// creation only shows when the file is used.
		folder.mkdirs();
		return new File(folder, filename);
	}

	public static File getConfluenceTempDirectoryPath(String filename) {
		return new File(getBootstrapManager().getTempDirectory(), filename);
	}

	/**
	 * @return the host's temporary-download URL of the file
	 */
	public static String prepareDownloadPath(String path) {
		// Relativizing against the temporary folder keeps the part below it, so temp/x/a.csv gives
		// x/a.csv; a file outside that folder keeps its absolute path in the link.
		String tempPath = new File(getBootstrapManager().getTempDirectory()).toURI()
			.relativize(new File(path).toURI()).getPath();
		return Confluence.getContextPath() + "/download/temp/" + tempPath;
	}

	public static String readFile(File aFile) throws IOException {
		return new String(Files.readAllBytes(aFile.toPath()), Charset.forName("UTF-8"));
	}

	public static void write(String aString, File aFile) throws IOException {
		// The parent folders are made first, so writing into a new subfolder works.
		aFile.getParentFile().mkdirs();
		Files.write(aFile.toPath(), aString.getBytes(Charset.forName("UTF-8")));
	}
}
