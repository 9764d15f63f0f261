/*
 * Carries a vCard subscription both ways. The request lists each JID added with addJid as a user
 * element. The response side holds a JID-to-version map that
 * PresenceIQProvider.parseSubscribeVCard fills through putVersion.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SubscribeVCardIQ extends IQ {

	private List<String> jids = null;
	private Map<String, String> versions = null;

	public SubscribeVCardIQ() {
		versions = new HashMap<String, String>();
		jids = new ArrayList<String>();
	}

	public void addJid(String jid) {
		jids.add(jid);
	}

	public void putVersion(String jid, String version) {
		versions.put(jid, version);
	}

	public Map<String, String> getVersions() {
		return versions;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder builder = new StringBuilder();
		if (this.getType().equals(IQ.Type.RESULT)) {
			// response
		} else {
			builder.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/subscribe\" >");
			builder.append("<subscribeVCard>");
			// An empty JID list still produces an empty subscribeVCard element. JIDs are written
			// in insertion order, with duplicates kept.
			for (String jid : jids) {
				builder.append("<user jid=\"" + StringUtils.escapeForXML(jid) + "\"" + "/>");
			}
			builder.append("</subscribeVCard>");
			builder.append("</jeExtension>");
		}
		return builder.toString();
	}
}
