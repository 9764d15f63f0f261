/*
 * Holds the organization id, name and code of a jeEvent in the organization namespace; values are
 * set and read only through the setters and getters. toXML returns an empty string, so a packet
 * holding this extension gets no XML from it when serialized.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class InviteUserEvent implements PacketExtension {

	private String organizationId;
	
	private String organizationName;
	
	private String organizationCode;

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationCode() {
		return organizationCode;
	}

	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}
	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/organization";
	}

	@Override
	public String toXML() {
		return "";
	}

}
