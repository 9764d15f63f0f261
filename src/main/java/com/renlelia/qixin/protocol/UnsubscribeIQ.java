/*
 * Builds an unSubscribe request for one jid inside jeExtension. A RESULT-type IQ or an empty jid
 * gives an empty child element.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

/**
 * 取消订阅公众号和讨论组
 */
public class UnsubscribeIQ extends IQ {

	private String jid;

	public UnsubscribeIQ() {
		// Starts as an empty string, so the request is empty until setJid is given a non-empty
		// value.
		jid = "";
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buffer = new StringBuilder();

		if (getType().equals(IQ.Type.RESULT) || TextUtils.isEmpty(jid)) {
		} else {
			buffer.append("<jeExtension " + " xmlns=\"http://ejiahe.com/eim/subscribe\" "
					+ ">");
			buffer.append("<unSubscribe>");
			// A jid containing the conference marker is sent as a chatRoom element. Any other jid
			// is sent as a user element.
			if(jid.contains("@jeconference")){
				buffer.append("<chatRoom jid=\"" + jid + "\"/>");
			}else{
				buffer.append("<user jid=\"" + jid + "\"/>");
			}
			buffer.append("</unSubscribe>");
			buffer.append("</jeExtension>");
		}
		return buffer.toString();
	}

}
