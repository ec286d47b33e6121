/*
 * Action that creates a new space from form fields and returns the URL of its home page. A
 * template name that CopySpaceTemplate recognizes as a copy leads to a CopySpaceTemplate built
 * from the current space key plus the new name, key and description. Any other name goes, with the
 * submitted values, straight to SpaceFromTemplate.
 */
package com.bravelix.datatemplates.actions;

import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.datatemplates.model.CopySpaceTemplate;
import com.bravelix.datatemplates.model.SpaceFromTemplate;

public class CreateSpaceFromTemplateAction extends DataTemplatesActionSupport {

	protected String templateName;
	protected String spaceName;
	protected String spaceKey;
	protected String spaceDescription;
	protected String values;
	protected String currentSpaceKey;

	@Override
	public String execute() throws Exception {
		// Every exception is logged, then turned into an action error with its message and the
		// ERROR result.
		try {
			SpaceFromTemplate spaceFromTemplate;
			if (CopySpaceTemplate.isCopySpace(getTemplateName())) {
				CopySpaceTemplate copySpaceTemplate = new CopySpaceTemplate(
				    getCurrentSpaceKey(), getSpaceName(), getSpaceKey(),
				    getSpaceDescription());
				spaceFromTemplate = new SpaceFromTemplate(copySpaceTemplate,
				    getSpaceName(), getSpaceKey(), getSpaceDescription());
			} else {
				spaceFromTemplate = new SpaceFromTemplate(getTemplateName(),
				    getSpaceName(), getSpaceKey(), getSpaceDescription(), getValues());
			}
			Space newSpace = spaceFromTemplate.createSpace();
			setResult(Confluence.getPageURL(Confluence.getSpaceHomePage(newSpace)));
			return SUCCESS;
		} catch (Exception ex) {
			BravelixLog.logError("Failed to create space from template.", ex);
			addActionError(ex.getMessage());
			return ERROR;
		}
	}

	public String getCurrentSpaceKey() {
		return currentSpaceKey;
	}

	public String getSpaceDescription() {
		return spaceDescription;
	}

	/**
	 * Overrides the inherited accessor pair so the bound spaceKey is kept in this class's field,
	 * which execute passes as the key of the space to create.
	 */
	@Override
	public String getSpaceKey() {
		return spaceKey;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public String getValues() {
		return values;
	}

	public void setCurrentSpaceKey(String currentSpaceKey) {
		this.currentSpaceKey = currentSpaceKey;
	}

	public void setSpaceDescription(String spaceDescription) {
		this.spaceDescription = spaceDescription;
	}

	@Override
	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void setValues(String values) {
		this.values = values;
	}
}
