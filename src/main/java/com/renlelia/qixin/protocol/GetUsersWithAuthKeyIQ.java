/*
 * Looks up users by auth key: getChildElementXML writes one user element per key under
 * getUsersWithAuthKey. Keys come from the contacts' getAuthPhone values whenever any contacts
 * exist, and from authKeys otherwise. So adding even one contact replaces the whole key list in
 * the request.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ContactPerson;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class GetUsersWithAuthKeyIQ extends IQ {
	private List<String>authKeys = new ArrayList<String>();
	private List<ContactPerson>contacts = new ArrayList<ContactPerson>();
	
	public GetUsersWithAuthKeyIQ(){
		authKeys = new ArrayList<String>();
	}
	public void setContacts(List<ContactPerson> contacts) {
		this.contacts = contacts;
	}
	public void setAuthKeys(List<String> authKeys){
		this.authKeys = authKeys;
	}
	public void addContact(String dept, String name, String authKey, Boolean hasAssistant, Boolean agreeInfoShare){
		// Builds the ContactPerson with empty strings as its third and fourth arguments.
		ContactPerson contact = new ContactPerson(dept, name, "","", authKey, hasAssistant, agreeInfoShare);
		contacts.add(contact);
	}
	public List<ContactPerson> getContacts() {
		return contacts;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuffer str = new StringBuffer();
		str.append("<jeExtension xmlns=\"http://ejiahe.com/eim/utils\">");
			str.append("<getUsersWithAuthKey>");
				// Neither setter may be given null: size() is always called on contacts, and on
				// authKeys whenever contacts is empty.
				if(contacts.size()>0){
					for(ContactPerson contact : contacts){
						str.append("<user key=\""+contact.getAuthPhone()+"\" />");
					}
				}else if(authKeys.size() > 0){
					for(String key : authKeys){
						str.append("<user key=\""+key+"\" />");
					}
				}
			str.append("</getUsersWithAuthKey>");
		str.append("</jeExtension>");
		return str.toString();
	}

}
