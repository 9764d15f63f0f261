package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Holds the details of a chat room event. toXML returns an empty string, so none of these fields
 * is serialized.
 */
public class ChatRoomEventExtension2 implements PacketExtension{


	private String roomJid;
	
	private String eventType;
	
	private String memberJid;
	
	private String roomName;

	private String reason;

	/**
	 * @param roomJid
	 *            the roomJid to set
	 */
	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	/**
	 * @param memberJid
	 *            the memberJid to set
	 */
	public void setMemberJid(String memberJid) {
		this.memberJid = memberJid;
	}

	/**
	 * @param roomName
	 *            the roomName to set
	 */
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	/**
	 * @param reason
	 *            the reason to set
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/chatRoom";
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		return buf.toString();
	}
}
