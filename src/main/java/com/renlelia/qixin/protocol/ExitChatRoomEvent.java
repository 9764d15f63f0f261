/*
 * Holds what ChatRoomProvider reads from an exitChatRoom event: the room jid, the value set
 * through setSubject, which that parser fills with the operator's bare jid, and a ChatRoom
 * snapshot of the room after the exit. As a packet extension it reports a fixed element name and
 * namespace, while toXML yields an empty string, so it only carries parsed data.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ChatRoom;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class ExitChatRoomEvent   implements PacketExtension {

	private String chatRoomJid = "";
	private String roomName = "";
	private String roomDescription = "";
	private String subject = "";
	private String creationDate = "";
	private String modificationDate = "";
	
	private List<String> memberJids = new ArrayList<String>();

	
	/**
	 * Stays null until the parser reaches the exitChatRoom end tag and attaches the snapshot.
	 */
	private ChatRoom chatRoom = null;
	
	public void setChatRoomJid(String chatRoomJid) {
		this.chatRoomJid = chatRoomJid;
	}

	public String getChatRoomJid() {
		return chatRoomJid;
	}

	
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}
	
	public void setChatRoom(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	

	public ChatRoom getChatRoom() {
		return chatRoom;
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
		return new StringBuilder().toString(); 
	}
}
