package com.atlassian.confluence.labels;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): the labels of pages, blog posts and spaces, in memory. */
public class LabelManager {
	protected Map<Object, List<String>> labels = new IdentityHashMap<Object, List<String>>();

	public void addLabel(Object labelled, String label) {
		if (!getLabels(labelled).contains(label)) {
			labels.get(labelled).add(label);
		}
	}

	public List<String> getLabels(Object labelled) {
		if (!labels.containsKey(labelled)) {
			labels.put(labelled, new ArrayList<String>());
		}
		return labels.get(labelled);
	}

	public void removeLabel(Object labelled, String label) {
		getLabels(labelled).remove(label);
	}
}
