/*
 * Holds a data string and an enabled flag for a jeEvent extension in the CTI namespace. The fields
 * are filled through setters, and toXML returns an empty string.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class CtiExtension implements PacketExtension {
	private String data;
	private boolean enabled;

	public void setData(String data) {
		this.data = data;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/cti";
	}

	@Override
	public String toXML() {
		return "";
	}

}
