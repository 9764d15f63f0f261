/*
 * Marks a jeEvent element in the public namespace; it carries no data, and toXML returns an empty
 * string.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class PublicEventExtension implements PacketExtension {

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

}
