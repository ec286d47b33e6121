package com.atlassian.confluence.core;

import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.spring.container.ContainerManager;
import com.opensymphony.xwork.ActionSupport;

/* Stand-in for the Confluence host (not the real product): the base of the host's actions; texts come from the host's i18n. */
public class ConfluenceActionSupport extends ActionSupport {
	public String getText(String key) {
		return ((I18NBean) ContainerManager.getComponent("i18NBean")).getText(key);
	}
}
