/*
 * Requests detailed information on specific public accounts, and holds the accounts parsed from
 * the reply. The outgoing form writes one child per entry of jids inside getPublicAccount. On a
 * reply, PublicAccountIQProvider.parseAccountList sets jid first, and parseAccountDetails then
 * reads it to build each PublicAccount, which it adds through addAccount and putAttributes.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.PublicAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ Packet to retrieve the detailed public account information for the specified accounts.
 * 
 * <iq>
 *  <jeExtension xmlns="...">
 *    <getPublicAccount>
 *      <jid="..." />
 *    </getPublicAccount>
 *  </jeExtension>
 * </iq>
 *
 */
public class GetPublicAccountIQ extends IQ {

	/**
	 * Holds the jid of the account being parsed. parseAccountDetails reads it to construct the
	 * PublicAccount, so it must be set before that call, and afterwards it holds the last
	 * account's jid.
	 */
	private String jid;
	private String returnType;

	private List<String> jids = new ArrayList<String>();
	private List<String> extraJids = new ArrayList<String>();
	private List<PublicAccount> accounts = new ArrayList<PublicAccount>();
	/**
	 * Details are keyed by account jid, so a repeated jid replaces the earlier entry.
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
	
	public void setJids(List<String> jids) {
		this.jids = jids;
	}
	
	public List<PublicAccount> getAccounts() {
		return accounts;
	}
	
	public void addAccount(PublicAccount account) {
		accounts.add(account);
	}
	
	public void putAttributes(String jid, Map<String,String> attrs) {
		accountAttributes.put(jid, attrs);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder iq = new StringBuilder();
		
		if (getType().equals(IQ.Type.RESULT)) {
			
		}
		else {
			iq.append("<jeExtension xmlns='http://ejiahe.com/eim/public'>");
			iq.append("<getPublicAccount>");
			for(String j : jids){
				iq.append("<jid=\"" + j + "\" />");
			}
			iq.append("</getPublicAccount></jeExtension>");
		}
		
		return iq.toString();
	}

}
