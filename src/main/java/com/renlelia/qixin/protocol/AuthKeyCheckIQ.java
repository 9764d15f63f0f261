/*
 * Asks the utils service which phone numbers are registered by writing one authPhone element per
 * contact inside isAuthKeyRegistered. The contact list is filled by addContact or replaced by
 * setContacts, and getContacts returns that same list.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ContactPerson;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class AuthKeyCheckIQ extends IQ {
	
	private List<ContactPerson> contacts = new ArrayList<ContactPerson>();

	public void setContacts(List<ContactPerson> contacts) {
		this.contacts = contacts;
	}
	
	public void addContact(String phone, Boolean isRegistered) {
		// Each contact gets an empty name. isRegistered is unboxed here, so a null Boolean throws
		// NullPointerException.
		contacts.add(new ContactPerson("", phone, isRegistered.booleanValue()));

	}

	public List<ContactPerson> getContacts() {
		return this.contacts;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<jeExtension xmlns=\"http://ejiahe.com/eim/utils\">");
		sb.append("<isAuthKeyRegistered>");
		for (ContactPerson contact : contacts) {
			sb.append("<authPhone value=\"").append(contact.getAuthPhone()).append("\" />");
		}

		sb.append("</isAuthKeyRegistered>");
		sb.append("</jeExtension>");
		return sb.toString();
	}

}
