/*
 * Carries a payload string and an extra string as a jeEvent extension. Only payload has a getter,
 * and toXML produces an empty string.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class PublicEvent2 implements PacketExtension {
	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/public";
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();

		return buf.toString();
	}

	public String getPayload() {
		return this.payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	private String payload;
	private String extra;
}
