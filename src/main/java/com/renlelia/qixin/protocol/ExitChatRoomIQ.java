/*
 * Builds the child XML of an IQ that exits one chat room, named by its jid.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class ExitChatRoomIQ  extends IQ {

	private String  roomJid;
	private String childXml;
	
	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	@Override
	public String getChildElementXML() {
		 // The inner exitChatRoom part, with the closing wrapper tag, is built first and the
		 // opening wrapper is prepended; roomJid is inserted unescaped.
		 childXml = "<exitChatRoom><chatRoom jid=\"" + roomJid + "\"/></exitChatRoom></jeExtension>";
		 childXml = "<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>" + childXml;	
		 return childXml;
	}
}
