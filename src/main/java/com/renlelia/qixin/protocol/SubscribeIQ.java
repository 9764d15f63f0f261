/*
 * Builds a subscribe request whose entries depend on an integer mode set with setType(int). Mode
 * 22 writes every jid as chatRoom, 11 writes every jid as user, and 33 decides per jid; any other
 * value, including the default 0, gives an empty subscribe element. Jids only accumulate through
 * addJid and addJids. The subscriptions map is only stored and returned.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class SubscribeIQ extends IQ {

	private List<String> jids = new ArrayList<String>(); 
	
	private Map<String, Integer> mSubscription;
	
	/**
	 * This int is separate from the IQ packet type: setType(int) overloads IQ's setType(Type)
	 * rather than replacing it, and getType() still returns the packet type.
	 */
	private int type = 0;
	
	public void addJid(String jid) {
		jids.add(jid);
	}
	
	public void addJids(List<String> jids) {
		this.jids.addAll(jids);
	}
	
	public void setSubscriptions(Map<String, Integer> subscription) {
		mSubscription = subscription;
	}
	
	public Map<String, Integer> getSubscriptions() {
		return mSubscription;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		// RESULT packets get an empty child element whatever jids were added.
		if(getType().equals(Type.RESULT))
			return sb.toString();
		sb.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/subscribe\" >")
		  .append("<subscribe>");
		if (type == 22) {
			// chat rooms only
			for (String jid : jids) {
				sb.append("<chatRoom jid=\"" + jid + "\"/>");
			}
		} else if (type == 11) {
			// users only
			for (String jid : jids) {
				sb.append("<user jid=\"" + jid + "\"/>");
			}
		} else if (type == 33) {
			// mixed: conference jids go as chat rooms, the rest as users
			for (String jid : jids) {
				if (jid.contains("@jeconference")) {
					sb.append("<chatRoom jid=\"" + jid + "\"/>");
				} else {
					sb.append("<user jid=\"" + jid + "\"/>");
				}
			}
		}
		sb.append("</subscribe>")
		  .append("</jeExtension>");
		return sb.toString();
	}
}
