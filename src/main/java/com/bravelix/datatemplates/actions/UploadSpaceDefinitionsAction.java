/*
 * Receives files from a multipart request and hands each one to
 * SpaceDefinitionSettings.uploadSettings. execute walks every file parameter and every file under
 * it in order and stops at the first failure, leaving files already loaded in place. The result
 * holds the name of the last file that loaded. setServletRequest must run before execute because
 * getMultiPartRequest casts the stored request.
 */
package com.bravelix.datatemplates.actions;

import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;
import com.bravelix.datatemplates.model.SpaceDefinitionSettings;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.opensymphony.webwork.interceptor.ServletRequestAware;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("serial")
public class UploadSpaceDefinitionsAction extends DataTemplatesActionSupport implements
	ServletRequestAware
{
	/**
	 * <p>
	 * Description: the current request.
	 * </p>
	 * <p>
	 * MemberRequired: required
	 * </p>
	 * <p>
	 * Getter: {@link #getServletRequest()}
	 * </p>
	 * <p>
	 * Setter: {@link #setServletRequest(HttpServletRequest)}
	 * </p>
	 */
	protected HttpServletRequest servletRequest;

	// ---------------------------------------------------------------
	// Actions
	// ---------------------------------------------------------------

	public String execute() throws Exception
	{
		// Collections.list copies the enumeration of file parameter names into a list so it can be
		// walked with an iterator.
		for (Iterator iterator = Collections.list(getMultiPartRequest()
			.getFileParameterNames()).iterator(); iterator.hasNext();)
		{
			String parameterName = (String) iterator.next();
			File[] files = getMultiPartRequest().getFiles(parameterName);
			for (int i = 0; i < files.length; i++)
			{
				// Null slots are skipped, but i still advances, so it stays aligned with the
				// parallel array from getFileNames.
				if (files[i] == null)
					continue;
				File uploadedFile = files[i];
				String filename = getMultiPartRequest().getFileNames(parameterName)[i];
				BravelixLog.log("Uploading: " + uploadedFile.getAbsolutePath());
				try
				{
					SpaceDefinitionSettings.uploadSettings(uploadedFile);
					// Each success overwrites the result, so if files a and b both load, the
					// result ends as b.
					setResult(filename);
				}
				catch (Exception ex)
				{
					BravelixLog.logError("Unable to read settings in " + filename, ex);
					// An exception without a message is replaced by a generic text naming the
					// file.
					addActionError(BravelixString.isSet(ex.getMessage()) ? ex.getMessage()
						: "Unable to read " + filename);
					// Returning here leaves the remaining files unprocessed.
					return ERROR;

				}
			}
		}
		return SUCCESS;
	}

	// ---------------------------------------------------------------
	// Getters/Setters
	// ---------------------------------------------------------------

	public MultiPartRequestWrapper getMultiPartRequest()
	{
		// The cast assumes the request was wrapped as multipart; a plain request fails here with a
		// ClassCastException.
		return (MultiPartRequestWrapper) getServletRequest();
	}

	public HttpServletRequest getServletRequest()
	{
		return servletRequest;
	}

	public void setServletRequest(HttpServletRequest request)
	{
		servletRequest = request;
	}

	// ---------------------------------------------------------------
	// Validations
	// ---------------------------------------------------------------

	public void validate()
	{
		super.validate();
		// A permission error is added for anyone who is not a Confluence administrator, on top of
		// any errors from the parent validation.
		if (!Confluence.isConfluenceAdministrator())
			addActionError(getText("com.bravelix.datatemplates.insufficient.permissions"));
	}
}
