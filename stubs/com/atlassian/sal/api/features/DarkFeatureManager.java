package com.atlassian.sal.api.features;

import java.util.HashSet;
import java.util.Set;

/* Stand-in for the Confluence host (not the real product): the dark features switched on for all users. */
public class DarkFeatureManager {
	protected Set<String> features = new HashSet<String>();

	public void enableFeatureForAllUsers(String featureKey) {
		features.add(featureKey);
	}

	public boolean isFeatureEnabledForAllUsers(String featureKey) {
		return features.contains(featureKey);
	}
}
