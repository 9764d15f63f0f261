/*
 * For any type other than RESULT, the child XML is an empty queryTopContact request inside
 * jeExtension. A RESULT instance emits no child XML and carries the jids that QueryIQProvider
 * adds.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询联系人置顶信息IQ包
 */
public class QueryTopContactIQ extends IQ {
	
	private List<String> contacts;
	
	public QueryTopContactIQ() {
		contacts = new ArrayList<String>();
	}
	
	public List<String> getContacts() {
		return contacts;
	}
	
	public void addContact(String contact) {
		this.contacts.add(contact);
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buffer = new StringBuilder();
		// A RESULT-type IQ produces an empty child element string.
		if (getType().equals(IQ.Type.RESULT)) {
		} else {
			buffer.append("<jeExtension xmlns=\"http://ejiahe.com/eim/topContact\">");
			buffer.append("<queryTopContact />");
			buffer.append("</jeExtension>");
		}
		return buffer.toString();
	}
}
