/*
 * Holds the details of one chat room shared-folder item carried in a jeEvent of the chatRoom
 * namespace. JeEventProvider.parseDelChatRoomShared fills it through the setters.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 聊天室文件夹分享事件
 * 
 */
public class ChatRoomSharedEvent implements PacketExtension {

	/**
	 * The string fields start as empty strings. The parser passes getAttributeValue results
	 * straight in, and XmlPullParser returns null for an absent attribute, so a parsed event can
	 * hold null.
	 */
	private String chatRoomId = "";

	private String sharedId = "";

	private String name = "";

	/**
	 * Stays 0 until setSize is called. The parser sets it from the size attribute via
	 * Long.valueOf.
	 */
	private long size;

	private String uploader = "";

	private String reserved = "";

	private String creationDate = "";

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/chatRoom";
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public void setSharedId(String sharedId) {
		this.sharedId = sharedId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		return buf.toString();
	}

}
