/*
 * Builds the request body that adds one JID to the top-contacts list. A result-type IQ serializes
 * to an empty child element; any other type writes a single child chosen by the JID.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class AddTopContactsIQ extends IQ{

	private String jid;

	public void setJid(String jid) {
		this.jid = jid;
	}

	@Override
	public String getChildElementXML() {

		StringBuilder builder = new StringBuilder();
		if (this.getType().equals(IQ.Type.RESULT)) {
			// response
		} else {
			builder.append("<jeExtension xmlns=\"http://ejiahe.com/eim/topContact\">");
			builder.append("<addTopContacts>");

			// A JID containing @jeconference is written as topChatRoom and any other as
			// topContact. setJid must be called before a non-result IQ is serialized, because
			// contains is called on jid here.
			if(!jid.contains("@jeconference")){
				builder.append("<topContact jid=\"" + StringUtils.escapeForXML(jid) + "\" />");
			}else{
				builder.append("<topChatRoom jid=\"" + StringUtils.escapeForXML(jid) + "\" />");
			}

			builder.append("</addTopContacts>");
			builder.append("</jeExtension>");
		}
		return builder.toString();
	
	}
	
}
