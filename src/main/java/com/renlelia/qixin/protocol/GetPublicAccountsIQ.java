/*
 * Requests every public account of one return type, and as a reply holds the accounts that
 * PublicAccountIQProvider parsed. Outgoing XML is a single self-closing getPublicAccounts element
 * carrying returnType. Parsing works through jid as shared state: parseAccountList stores each
 * account's jid here, and parseAccountDetails reads it back to build the account it adds.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.PublicAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ Packet to retrieve all the public accounts with the provided return type.
 * 
 * <iq>
 *  <jeExtension xmlns="...">
 *    <getPublicAccounts returnType="..." />
 *  </jeExtension>
 * </iq>
 *
 */
public class GetPublicAccountsIQ extends IQ {

	/**
	 * Holds the jid of the account currently being parsed; it must be set before
	 * parseAccountDetails runs.
	 */
	private String jid;
	private String returnType;

	private List<PublicAccount> accounts = new ArrayList<PublicAccount>();
	/**
	 * Per-jid detail maps, exposed by getAccountAttributes; putting a duplicate jid overwrites the
	 * earlier map.
	 */
	private Map<String, Map<String,String>> accountAttributes = new HashMap<String, Map<String,String>>();
	
	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}
	
	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}
	
	public List<PublicAccount> getAccounts() {
		return accounts;
	}
	
	public void addAccount(PublicAccount account) {
		accounts.add(account);
	}
	
	public Map<String, Map<String, String>> getAccountAttributes() {
		return accountAttributes;
	}
	
	public void putAttributes(String jid, Map<String,String> attrs) {
		accountAttributes.put(jid, attrs);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder iq = new StringBuilder();
		
		// A reply packet writes no child element; only a request serializes returnType.
		if (getType().equals(IQ.Type.RESULT)) {
			
		}
		else {
			iq.append("<jeExtension xmlns='http://ejiahe.com/eim/public'>");
			iq.append("<getPublicAccounts returnType=\"" + returnType + "\" />");
			iq.append("</jeExtension>");
		}
		
		return iq.toString();
	}

}
