/*
 * Builds the request element that asks for the presence of a list of public accounts, and carries
 * the parsed answer as a map from bare jid to a bit mask of online client kinds.
 * PublicAccountIQProvider.parsePresences fills that map when the server replies.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ Packet to retrieve the presence information of the given public accounts.
 * 
 * <iq>
 *  <jeExtension xmlns="...">
 *    <getPresences>
 *      <publicAccount jid="..." />
 *    </getPresences>
 *  </jeExtension>
 * </iq>
 *
 */
public class GetPresencesIQ2 extends IQ {

	/**
	 * Maps each bare jid to its OR-ed client bits; stays null until setPresences is called.
	 */
	private Map<String, Integer> presences;
	private List<String> jids = new ArrayList<String>();
	
	public void setPresences(Map<String, Integer> presences) {
		this.presences = presences;
	}
	
	public Map<String, Integer> getPresences() {
		return presences;
	}

	public void setJids(List<String> jids) {
		this.jids = jids;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder iq = new StringBuilder();
		

		if (getType().equals(IQ.Type.RESULT)) {
			
		}
		else {
			iq.append("<jeExtension xmlns='http://ejiahe.com/eim/public'>");
			iq.append("<getPresences>");
			
			// Writes one publicAccount element per jid, in list order, so an empty list gives an
			// empty getPresences element.
			for(String j : jids){
				iq.append("<" + "publicAccount jid=\"" + j + "\" />");
			}
			
			iq.append("</getPresences>");
			iq.append("</jeExtension>");
		}
		
		return iq.toString();
	}

}
