package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 拒收离线文件IQ: refuseOfflineFile with the file id, sent to jeVFS. The server passes it on to the
 * sender as a refuseOfflineFile jeEvent.
 */
public class RefuseOfflineFileIQ extends IQ {

	private String fileId;

	public void setFileId(String fileId) {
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
				.append("<refuseOfflineFile>")
				.append("<file id=\"").append(StringUtils.escapeForXML(fileId)).append("\" />")
				.append("</refuseOfflineFile>").append("</jeExtension>");
		return buf.toString();
	}
}
