/*
 * Matches jeEvent elements in the je:eim:org namespace but carries no data. toXML returns null, so
 * it adds no XML of its own.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class EmptyOrgEvent implements PacketExtension {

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

}
