/*
 * Builds the request body that removes one JID from the top-contacts list, shaped like the add
 * request but wrapped in deleteTopContacts. Result-type IQs serialize to an empty child element.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class DeleteTopContactsIQ extends IQ{

	private String jid;

	public void setJid(String jid) {
		this.jid = jid;
	}

	@Override
	public String getChildElementXML() {

		StringBuilder builder = new StringBuilder();
		// setJid must be called before a non-result IQ is serialized, since jid.contains is called
		// below to choose between topContact and topChatRoom.
		if (this.getType().equals(IQ.Type.RESULT)) {
			// response
		} else {
			builder.append("<jeExtension xmlns=\"http://ejiahe.com/eim/topContact\">");
			builder.append("<deleteTopContacts>");
			
			//置顶好友或群组的区别
			if(!jid.contains("@jeconference")){
				builder.append("<topContact jid=\"" + StringUtils.escapeForXML(jid) + "\" />");
			}else{
				builder.append("<topChatRoom jid=\"" + StringUtils.escapeForXML(jid) + "\" />");
			}
			
			builder.append("</deleteTopContacts>");
			builder.append("</jeExtension>");
		}
		return builder.toString();
	
	}
	
}
