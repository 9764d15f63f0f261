/*
 * Builds the child XML of an IQ that accepts one user's application: a user element with the given
 * jid, inside acceptApply, inside the jeExtension wrapper.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class AcceptApplyIQ extends IQ {
	
	private String userJid;

	public void setUserJid(String userJid) {
		this.userJid = userJid;
	}

	
	@Override
	public String getChildElementXML() {
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<jeExtension xmlns=\"je:eim:friend\">")
		      .append("<acceptApply>")
		      .append("<user jid=\"")
		      .append(userJid)
		      .append("\"/>")
		      .append("</acceptApply>")
		      .append("</jeExtension>");
		
		return buffer.toString();
	}

}
