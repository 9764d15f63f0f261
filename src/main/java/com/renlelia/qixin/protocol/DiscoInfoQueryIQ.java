/*
 * Produces a disco#info query element, but returns an empty child element when the packet type is
 * RESULT.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class DiscoInfoQueryIQ extends IQ {

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		if (getType().equals(Type.RESULT))
			return sb.toString();
		sb.append("<query xmlns=\'http://jabber.org/protocol/disco#info\'/>");
		return sb.toString();
	}

}
