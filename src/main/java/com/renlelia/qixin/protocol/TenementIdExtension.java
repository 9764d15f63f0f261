/*
 * Holds a tenement id for a jeEvent extension in the org namespace. toString prints the id for
 * logging.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementIdExtension implements PacketExtension {

	private String tenementId;

	public String getTenementId() {
		return tenementId;
	}

	public void setTenementId(String tenementId) {
		this.tenementId = tenementId;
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
		return "tenementId: " + tenementId;
	}

}
