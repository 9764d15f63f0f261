/*
 * Carries a created or updated public account as a jeEvent extension.
 * PublicAccountExtensionProvider.parsePublicAccountEvent fills it, setting jid from the
 * publicAccount attribute and adding the parsed account.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.PublicAccount;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Defines an event carrying a created or updated public account.
 */
public class PublicAccountEvent implements PacketExtension {

	private String jid;
	/**
	 * 1 marks createPublicAccount and 2 marks updatePublicAccount, as set by the provider; it
	 * stays 0 otherwise.
	 */
	private int actionType;
	/**
	 * The provider adds one account per event, when the publicAccount element closes.
	 */
	private List<PublicAccount> accounts = new ArrayList<PublicAccount>();
	
	public void setJid(String jid) {
		this.jid = jid;
	}
	
	public List<PublicAccount> getAccounts() {
		return accounts;
	}
	
	public void addAccount(PublicAccount account) {
		accounts.add(account);
	}
	
	public int getActionType() {
		return actionType;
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

	@Override
	public String toXML() {
		StringBuilder event = new StringBuilder();
		return event.toString();
	}

}
