/*
 * Carries the jid of a deleted public account as a jeEvent extension.
 * PublicAccountExtensionProvider.parseDeleteEvent fills it.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Defines an event telling that a public account was deleted.
 */
public class PublicAccountDeleteEvent implements PacketExtension {

	/**
	 * Stays empty when no publicAccount child supplied a jid.
	 */
	private String jid = "";
	
	public void setJid(String jid) {
		this.jid = jid;
	}
	
	public String getJid() {
		return jid;
	}
	
	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/public";
	}

	@Override
	public String toXML() {
		StringBuilder event = new StringBuilder();
		return event.toString();
	}

}
