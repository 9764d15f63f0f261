/*
 * Carries the id of a deleted offline file from a filesystem jeEvent;
 * JeEventProvider.parseDelOfflineFile sets it.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 删除离线文件事件
 * 
 */
public class DelOfflineFileEvent implements PacketExtension {

	/**
	 * Stays null unless the event held a file element with a non-empty id.
	 */
	private String fileId;

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/filesystem";
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		return buf.toString();
	}

}
