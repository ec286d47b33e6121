package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): attachments and their data, in memory. */
public class AttachmentManager {
	/**
	 * Holds one entry per saved Attachment object and keeps no versions, unlike Confluence, which
	 * keeps earlier attachment versions.
	 */
	protected Map<Attachment, byte[]> data = new LinkedHashMap<Attachment, byte[]>();

	public InputStream getAttachmentData(Attachment attachment) {
		return new ByteArrayInputStream(data.get(attachment));
	}

	public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content) {
		List<Attachment> attachments = new ArrayList<Attachment>();
		for (Attachment attachment : data.keySet()) {
			if (attachment.getContent() == content) {
				attachments.add(attachment);
			}
		}
		return attachments;
	}

	public void saveAttachment(Attachment attachment, InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		data.put(attachment, out.toByteArray());
	}
}
