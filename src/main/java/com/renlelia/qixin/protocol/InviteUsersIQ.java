/*
 * Builds an inviteUsers request with one self-closing user element per added contact, in list
 * order, carrying authPhone and name attributes. Contacts can only be appended through addUser.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ContactPerson;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class InviteUsersIQ extends IQ {

	private List<ContactPerson> users = new ArrayList<ContactPerson>();
	
	public void addUser(ContactPerson p) {
		users.add(p);
	}
	
	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<jeExtension xmlns=\"http://ejiahe.com/eim/utils\">");
		sb.append("<inviteUsers>");
		
		for (ContactPerson p : users) {
			sb.append("<user");
			sb.append(" authPhone=\"" + p.getAuthPhone() + "\"");
			// The name goes through StringUtils.escapeForXML, so characters such as & and " become
			// entities inside the attribute. The phone number is inserted unchanged.
			sb.append(" name=\"" + StringUtils.escapeForXML(p.getName()) + "\"");
			sb.append(" />");
		}
		
		sb.append("</inviteUsers>");
		sb.append("</jeExtension>");
		return sb.toString();
	}

}
