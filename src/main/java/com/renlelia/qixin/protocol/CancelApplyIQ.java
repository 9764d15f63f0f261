/*
 * Builds an IQ child element in the je:eim:friend namespace that cancels the friend application
 * for the user whose jid was given to setJid.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class CancelApplyIQ extends IQ {

    private String jid;

    
	public void setJid(String jid) {
		this.jid = jid;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<jeExtension xmlns=\"je:eim:friend\">");
		buffer.append("<cancelApply>");
		// The jid is inserted as is, so calling this before setJid writes jid="null".
		buffer.append("<user jid=\"" + jid+ "\" />");
		buffer.append("</cancelApply>");
		buffer.append("</jeExtension>");
		return buffer.toString();
	}

	

}
