package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Defines an event telling that an admin or support associate
 * was added to or removed from a public account.
 */
public class PublicAccountRoleEvent implements PacketExtension {

	/**
	 * Set by the provider: 1 asAdmin, 2 loseAdmin, 3 asSupportAssociate, 4 loseSupportAssociate.
	 */
	private int actionType;
	private String jid = "";
	
	public void setJid(String jid) {
		this.jid = jid;
	}
	
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/public";
	}

	/**
	 * Always returns an empty string; nothing is serialized.
	 */
	@Override
	public String toXML() {
		StringBuilder event = new StringBuilder();
		return event.toString();
	}

}
