/*
 * Serializes a request to create an offline file for a receiver, as one file element inside
 * createOfflineFile in the filesystem jeExtension. A RESULT-type IQ gets an empty child element;
 * every other type gets the full request.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 创建传送离线文件IQ
 * 
 */
public class CreateOfflineFileIQ extends IQ {

	private String fileId;

	private String fileName;

	/**
	 * Written with String.valueOf, so the default 0 appears as size="0".
	 */
	private long fileSize;

	private String description;

	private String receiver;

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		if (getType().equals(IQ.Type.RESULT)) {
			return buf.toString();
		}
		// Attributes are written in the order id, name, size, description, receiver. Each string
		// value is escaped before it is placed between quotes.
		StringBuilder fileXml = new StringBuilder();
		fileXml.append("<file")
				.append(" id=\"")
				.append(StringUtils.escapeForXML(this.fileId))
				.append("\"")
				.append(" name=\"")
				.append(StringUtils.escapeForXML(this.fileName))
				.append("\"")
				.append(" size=\"")
				.append(String.valueOf(this.fileSize))
				.append("\"")
				.append(" description=\"")
				.append(StringUtils.escapeForXML(this.description))
				.append("\"")
				.append(" receiver=\"")
				.append(StringUtils.escapeForXML(this.receiver))
				.append("\"")
				.append(" />");

		buf.append("<jeExtension xmlns=\"http://ejiahe.com/eim/filesystem\">")
				.append("<createOfflineFile>").append(fileXml)
				.append("</createOfflineFile>").append("</jeExtension>");
		return buf.toString();
	}
}
