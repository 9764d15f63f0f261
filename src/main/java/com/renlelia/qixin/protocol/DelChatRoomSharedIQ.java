/*
 * Builds a request that deletes shared files from one chat room. The caller adds ids with
 * addSharedId before the IQ is sent. getChildElementXML writes the chatRoom element and then one
 * chatRoomShared element per id.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 删除聊天室文件夹IQ
 * 
 */
public class DelChatRoomSharedIQ extends IQ {

	private String chatRoomJid;

	/** 请求删除的聊天室共享文件ID集合 */
	private ArrayList<String> sharedIds;

	public DelChatRoomSharedIQ(String chatRoomJid) {
		sharedIds = new ArrayList<String>();
		this.chatRoomJid = chatRoomJid;
	}

	public void addSharedId(String sharedId) {
		sharedIds.add(sharedId);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		if (getType().equals(IQ.Type.RESULT)) {
			return buf.toString();
		} else {
			buf.append("<jeExtension xmlns=\"http://ejiahe.com/eim/chatRoom\">");
			buf.append("<delChatRoomShared>");
			buf.append("<chatRoom jid=\"").append(StringUtils.escapeForXML(this.chatRoomJid))
					.append("\" />");
			// Ids are written in insertion order, and duplicates are repeated. With no ids the
			// request holds only the chatRoom element. Example: jid r and ids a, b give <chatRoom
			// jid="r" /> followed by chatRoomShared elements for a, then b.
			for (String field : sharedIds) {
				String fileXml = new StringBuilder("<chatRoomShared").append(
						"  id=\"").append(StringUtils.escapeForXML(field)).append("\"").append(" />")
						.toString();
				buf.append(fileXml);
			}
			buf.append("</delChatRoomShared>").append("</jeExtension>");
			return buf.toString();
		}

	}
}
