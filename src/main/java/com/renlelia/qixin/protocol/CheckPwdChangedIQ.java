/*
 * Sends an empty checkPwdChanged element in the privacy namespace. The changed flag is only stored
 * and read through setChanged and isChanged and is never written into the request XML.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class CheckPwdChangedIQ extends IQ {

	private boolean changed;
	
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	
	public boolean isChanged() {
		return changed;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/privacy\">");
		sb.append("<checkPwdChanged />");
		sb.append("</jeExtension>");
		return sb.toString();
	}

}
