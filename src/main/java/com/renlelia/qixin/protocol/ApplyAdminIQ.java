/*
 * Builds an IQ whose child element asks, in the chat-room extension namespace, for admin rights on
 * the room whose jid was given to setChatRoomJid.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class ApplyAdminIQ extends IQ{

	private String chatRoomJid;
	private String childElementXml;

	public void setChatRoomJid(String chatRoomJid) {
		this.chatRoomJid = chatRoomJid;
	}
	
	@Override
	public String getChildElementXML() {
		// The inner element and the closing jeExtension tag are built first, then the opening tag
		// with its namespace is prepended, so one complete element is returned.
		childElementXml = "<applyAdmin><chatRoom jid=\"" + this.chatRoomJid +"\"/>" +
		"</applyAdmin></jeExtension>";
		childElementXml = "<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>" + childElementXml;
		return childElementXml;
	}
	
}
