/*
 * Packet extension for chat room events, matched by element jeEvent in the chat-room namespace;
 * setters store the room jid, the room name and a ChatRoom object on the instance.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ChatRoom;

import org.jivesoftware.smack.packet.PacketExtension;

public class ChatRoomEvent  implements PacketExtension{

	/**
	 * String fields start as empty strings rather than null, so a reader sees "" until a setter
	 * runs.
	 */
	private String roomJid = "";
	private String roomName = "";
	private String roomSubject = "";
	private ChatRoom chatRoom = null;

	public void setRoomJid(String room_jid) {
		this.roomJid = room_jid;
	}

	/**
	 * 房间名称
	 * @param room_name
	 */
	public void setRoomName(String room_name) {
		this.roomName = room_name;
	}

	public void setChatRoom(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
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
		StringBuilder builder = new StringBuilder();
		return builder.toString();
	}

}
