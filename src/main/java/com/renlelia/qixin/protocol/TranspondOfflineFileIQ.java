/*
 * Builds a request that forwards an existing offline file, named by srcId, to a receiver. It is
 * written as an offlineFile element inside transpondOfflineFile in the filesystem jeExtension.
 * Values come from the setters and are read when the IQ is serialized.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 转发离线文件IQ
 * 
 */
public class TranspondOfflineFileIQ extends IQ {

	private String srcId;
	private String sender;
	private String receiver;

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		// A RESULT-type IQ carries no child element, so only request types get the offlineFile
		// payload with its escaped srcId and receiver.
		if (getType().equals(IQ.Type.RESULT)) {
			return buf.toString();
		}
		StringBuilder fileXml = new StringBuilder();
		fileXml.append("<offlineFile")
				.append(" srcId=\"")
				.append(StringUtils.escapeForXML(this.srcId))
				.append("\"")
				.append(" receiver=\"")
				.append(StringUtils.escapeForXML(this.receiver))
				.append("\"").append(" />");

		buf.append("<jeExtension xmlns=\"http://ejiahe.com/eim/filesystem\">")
				.append("<transpondOfflineFile>").append(fileXml)
				.append("</transpondOfflineFile>").append("</jeExtension>");
		return buf.toString();
	}
}
