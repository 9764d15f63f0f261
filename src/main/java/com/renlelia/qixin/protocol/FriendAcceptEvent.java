/*
 * Carries one friend id as a jeEvent extension in namespace je:eim:friend. toXML yields an empty
 * string, so the id is only set and read through the accessors.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class FriendAcceptEvent implements PacketExtension {
	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "je:eim:friend";
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		return buf.toString();
	}

	public String getFriendId() {
		return this.friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	private String friendId;
}
