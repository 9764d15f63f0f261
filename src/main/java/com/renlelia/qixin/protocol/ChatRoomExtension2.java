/*
 * Packet extension for chat-room events, sent as a jeEvent element in a chat-room namespace,
 * carrying a room id, a reason, the affected jids and an associated ChatRoom filled in by the code
 * that reads the packet.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.ChatRoomMember;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class ChatRoomExtension2 implements PacketExtension {
	private String roomId = "";
	private String name = "";
	private String topic = "";
	private String reason = "";
	private String owner = "";
	private String nickname = "";
	private List<String> jids = new ArrayList<String>();
	private List<ChatRoomMember> members = new ArrayList<ChatRoomMember>();

	private ChatRoom chatRoom = null;

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	/**
	 * Returns the live list, so changes made by the caller show up here and the other way round.
	 */
	public List<String> getJids() {
		return jids;
	}

	public void addJid(String jid) {
		this.jids.add(jid);
	}

	public void addMember(ChatRoomMember m) {
		this.members.add(m);
	}

	public void setReason(String value) {
		this.reason = value;
	}

	public String getReason() {
		return this.reason;
	}

	public void setChatRoom(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}

	public ChatRoom getChatRoom() {
		return this.chatRoom;
	}

	/**
	 * Together with the namespace, identifies this extension inside a packet.
	 */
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
