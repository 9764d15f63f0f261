/*
 * Packet extension carrying an organization node's id, name, admin jid, admin name, creation date
 * and user count, set one field at a time through setters and matched by element jeEvent in the
 * je:eim:org namespace; toString renders all six fields as one line of text.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementEvent2 implements PacketExtension {

	private String tenementId;// 节点id
	private String tenementName;// 节点名称
	private String adminJid;// 节点管理员jid
	private String adminName;// 节点管理员名称
	private String creationDate;
	/**
	 * userCount stays 0 until setUserCount is called.
	 */
	private int userCount;

	public void setTenementId(String tenementId) {
		this.tenementId = tenementId;
	}

	public void setTenementName(String tenementName) {
		this.tenementName = tenementName;
	}

	public void setAdminJid(String adminJid) {
		this.adminJid = adminJid;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "je:eim:org";
	}

	@Override
	public String toXML() {
		return null;
	}
	
	@Override
	public String toString() {
		// Fields never set appear as the text null, and userCount appears as 0.
		return "tenementId: " + tenementId + ", tenementName: " + tenementName
				+ ", adminJid: " + adminJid + ", adminName: " + adminName
				+ ", creationDate: " + creationDate + ", userCount: "
				+ userCount;
	}
}
