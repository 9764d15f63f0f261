/*
 * Serializes a createUsers request with one user element per ContactPerson, in list order, each
 * holding name and authPhone children. Users can be appended with addUser or replaced as a whole
 * by setUsers. organizationId has a getter and setter but is not written into the XML.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ContactPerson;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class CreateUsersIQ extends IQ {

	private String organizationId;
	private List<ContactPerson> users = new ArrayList<ContactPerson>();
	
	public void setUsers(List<ContactPerson> users) {
		this.users = users;
	}
	
	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public void addUser(ContactPerson p) {
		users.add(p);
	}
	
	public List<ContactPerson> getUsers() {
		return users;
	}
	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<jeExtension xmlns=\"http://ejiahe.com/eim/utils\">");
		sb.append("<createUsers>");
		
		for (ContactPerson p : users) {
			sb.append("<user>");
			// Only the name goes through StringUtils.escapeForXML, so characters such as & or < in
			// it become entities. The phone number is appended unchanged.
			sb.append("<name>" + StringUtils.escapeForXML(p.getName()) + "</name>");
			sb.append("<authPhone>" + p.getAuthPhone() + "</authPhone>");
			sb.append("</user>");
		}
		
		sb.append("</createUsers>");
		sb.append("</jeExtension>");
		return sb.toString();
	}

}
