/*
 * Builds a friend-application IQ whose child XML holds an apply element with the isReturnDetail
 * flag, followed by one user element per JID and then one per mobile number. Callers fill the
 * lists through setJids, addJid or setMobiles before the packet is serialized. The getters return
 * an empty list instead of null when nothing was set.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 申请好友
 */
public class ApplyFriendIQ extends IQ {

	private List<String> jids;
	private List<String> mobiles;
	private boolean returnDetail = false;

	public void setJids(List<String> jids) {
		this.jids = jids;
	}

	/**
	 * The list is created on first use, so adding works even after setJids(null). After setJids,
	 * new JIDs go into the same list object the caller passed in.
	 */
	public void addJid(String jid) {
		if (jids == null) {
			jids = new ArrayList<String>();
		}
		this.jids.add(jid);
	}

	public List<String> getJids() {
		if (jids == null) {
			return Collections.emptyList();
		}
		return jids;
	}

	public void setMobiles(List<String> mobiles) {
		this.mobiles = mobiles;
	}

	public List<String> getMobiles() {
		if (mobiles == null) {
			return Collections.emptyList();
		}
		return mobiles;
	}

	public void setReturnDetail(boolean returnDetail) {
		this.returnDetail = returnDetail;
	}

	public boolean isReturnDetail() {
		return returnDetail;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();

		sb.append("<jeExtension xmlns=\"je:eim:friend\">");
		sb.append("<apply isReturnDetail=\"" + returnDetail + "\">");

		// Null lists are skipped, so a request with no users still closes properly, e.g. <apply
		// isReturnDetail="false"></apply>.
		if (jids != null) {
			for (String jid : jids) {
				sb.append("<user jid=\"" + jid + "\" />");
			}
		}

		if (mobiles != null) {
			for (String mobile : mobiles) {
				sb.append("<user mobile=\"" + mobile + "\" />");
			}
		}
		sb.append("</apply>");
		sb.append("</jeExtension>");
		return sb.toString();
	}

}
