/*
 * Holds a list of contact JIDs for a jeEvent element in the topContact namespace. Callers fill it
 * with addContactJid, and toXML always yields an empty string.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class ContactEventExtension implements PacketExtension {

	private List<String> contactJids;

	public ContactEventExtension() {
		contactJids = new ArrayList<String>();
	}

	/**
	 * Returns the backing list itself, so changes the caller makes to it show up in this
	 * extension.
	 */
	public List<String> getContactJids() {
		return contactJids;
	}

	public void addContactJid(String contactJid) {
		this.contactJids.add(contactJid);
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/topContact";
	}

	@Override
	public String toXML() {
		return new StringBuilder().toString();
	}

}
