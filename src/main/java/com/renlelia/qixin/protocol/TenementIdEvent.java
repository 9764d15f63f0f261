/*
 * Carries only a tenement id for a jeEvent in je:eim:org, the same element and namespace as
 * EmptyOrgEvent and TenementEvent. toXML returns null, and toString prints just the id.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementIdEvent implements PacketExtension {

	public String getTenementId() {
		return tenementId;
	}

	public void setTenementId(String tenementId) {
		this.tenementId = tenementId;
	}

	private String tenementId;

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
		return "tenementId: " + tenementId;		
	}

}
