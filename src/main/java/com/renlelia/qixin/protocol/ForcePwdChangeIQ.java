/*
 * Sends an empty isForcePwdChange element in the privacy namespace. The force flag and the text,
 * which starts as an empty string rather than null, are stored apart from the XML. toString
 * reports them under the labels mIsForce and mText.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 * 用于解析isForcePwdChange请求.
 * 
 */
public class ForcePwdChangeIQ extends IQ {

	private boolean force;
	
	private String text = "";
	
	public void setForce(boolean force) {
		this.force = force;
	}
	
	public boolean isForce() {
		return force;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/privacy\">");
		sb.append("<isForcePwdChange />");
		sb.append("</jeExtension>");
		return sb.toString();
	}

	@Override
	public String toString() {
		return "IsForcePwdChangeExt [mIsForce=" + force + ", mText=" + text + "]";
	}
}
