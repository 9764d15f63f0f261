/*
 * Holds tenement details: id, name, administrator jid and display name, creation date as a string,
 * and a member count, all filled through setters. Getters exist only for the id, name and
 * administrator fields, so creation date and member count show up only in toString. It uses the
 * same jeEvent element and je:eim:org namespace as EmptyOrgEvent and TenementIdEvent.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Tenement details in the je:eim:org jeEvent (an invitation into the tenement). toXML returns
 * null.
 */
public class TenementEvent implements PacketExtension {

	// 租户Id
	private String tenementId;

	// 租户名称
	private String tenementName;

	// 租户管理员Id
	private String adminJid;

	// 租户管理员显示名
	private String adminName;

	// 租户创建时间
	private String creationDate;

	// 最新成员数量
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


	public String getTenementId() {
		return tenementId;
	}

	public String getTenementName() {
		return tenementName;
	}

	public String getAdminJid() {
		return adminJid;
	}

	public String getAdminName() {
		return adminName;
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
		// All six fields are concatenated, so any string never set prints as null and an unset
		// count prints as 0.
		return "tenementId: " + tenementId + ", tenementName: " + tenementName
				+ ", adminJid: " + adminJid + ", adminName: " + adminName
				+ ", creationDate: " + creationDate + ", userCount: " + userCount;
	}

}
