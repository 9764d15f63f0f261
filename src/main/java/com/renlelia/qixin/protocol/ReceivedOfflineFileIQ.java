package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 通知服务器离线文件已接收: receivedOfflineFile with the file id, sent to jeVFS. The server passes
 * it on to the sender as a receivedOfflineFile jeEvent.
 */
public class ReceivedOfflineFileIQ extends IQ {

	private String fileId;

	public ReceivedOfflineFileIQ(String fileId) {
		this.fileId = fileId;
	}

	public String getFileId() {
		return fileId;
	}

	/**
	 * A RESULT IQ sends no child.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		if (getType().equals(IQ.Type.RESULT)) {
			return buf.toString();
		}
		buf.append("<jeExtension xmlns=\"http://ejiahe.com/eim/filesystem\">")
				.append("<receivedOfflineFile>")
				.append("<file id=\"").append(StringUtils.escapeForXML(fileId)).append("\" />")
				.append("</receivedOfflineFile>").append("</jeExtension>");
		return buf.toString();
	}
}
