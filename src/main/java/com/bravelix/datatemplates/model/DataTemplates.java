/*
 * License checks that decide whether the plugin counts as licensed and which evaluation notice to
 * show.
 */
package com.bravelix.datatemplates.model;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixString;

public class DataTemplates {
	/**
	 * With a license installed, the result is true only when the license reports no error. With
	 * none installed, the plugin counts as licensed only before a fixed cutoff date.
	 */
	public static boolean isLicensed(PluginLicenseManager pluginLicenseManager) {
		if (pluginLicenseManager.getLicense().isDefined()) {
			PluginLicense pluginLicense = pluginLicenseManager.getLicense().get();
			Option<LicenseError> licenseError = pluginLicense.getError();
			if (licenseError.isDefined()) {
				return false;
			}
			return true;
		}
		return BravelixDate.getToday().before(BravelixDate.getCalendar(2015, 9, 1));
	}
	
	/**
	 * Returns evaluation-notice HTML when unlicensed and null when licensed. The localized text is
	 * used only when it is set and contains the expected marketplace prefix; otherwise a built-in
	 * HTML notice is returned.
	 */
	public static String licenseBug(PluginLicenseManager pluginLicenseManager) {
		if (!isLicensed(pluginLicenseManager)) {
			String evalMessage =
					Confluence
							.getText("com.bravelix.pinboards.evaluation.license");
			String marketplaceLinkPrefix =
					"https://marketplace.atlassian.com/plugins/com.bravelix.pinboards";
			if (!BravelixString.isSet(evalMessage)
					|| !evalMessage.contains(marketplaceLinkPrefix)) {
				evalMessage =
						"<h1>Bravelix Pinboards<br />EVALUATION LICENSE</h1>"
								+ "<p>Are you enjoying Pinboards?"
								+ " Please consider <a href=\""
								+ marketplaceLinkPrefix
								+ "\">purchasing</a> it today.</p><p> </p>";
			}
			return evalMessage;
		}
		else {
			return null;
		}
	}
}
