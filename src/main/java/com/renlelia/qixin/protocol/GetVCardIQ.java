/*
 * Requests vCards in je:eim:org by listing users by jid and then by key, each paired with a
 * localVersion attribute. withDn and withCategory become attributes of getVCard; nothing here sets
 * withCategory, so it is written as false. The vcards list is filled by addVcard and read by
 * getVcards.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.Avatar;
import com.renlelia.qixin.service.Vcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询vCard
 */
public class GetVCardIQ extends IQ {

	private boolean withDn;
	private boolean withCategory;
	private List<Vcard> vcards = new ArrayList<Vcard>();
	private List<Avatar> avatars = new ArrayList<Avatar>();
	/**
	 * Both version maps are keyed by identifier, so adding the same user or key twice keeps only
	 * the last version.
	 */
	private HashMap<String, String> userVersions = new HashMap<String, String>();
	private HashMap<String, String> keyVersions = new HashMap<String, String>();

	public void setWithDn(boolean withDn) {
		this.withDn = withDn;
	}

	public List<Vcard> getVcards() {
		return vcards;
	}

	public void addVcard(Vcard vCard) {
		vcards.add(vCard);
	}

	public void addUserVersion(String userName, String version) {
		userVersions.put(userName, version);
	}
	
	public void addKeyVersion(String key, String version) {
		keyVersions.put(key, version);
	}

	public HashMap<String, String> getUserVersions() {
		return userVersions;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<jeExtension xmlns=\"je:eim:org\">");
		sb.append("<getVCard withDn=\"").append(withDn).append("\" withCategory=\"").append(withCategory).append("\">");

		if (!userVersions.isEmpty()) {
			// HashMap iteration order is unspecified, so user elements need not appear in
			// insertion order. All jid entries are still written before all key entries.
			for (String userName : userVersions.keySet()) {
				String version = userVersions.get(userName);
				// TextUtils.isEmpty covers both null and "". For example, addUserVersion("a@x",
				// null) yields <user jid="a@x" localVersion="0" />.
				if (TextUtils.isEmpty(version)) {
					version = "0";
				}
				sb.append("<user jid=\"").append(userName).append("\" localVersion=\"").append(version).append("\" />");
			}
		}
		if (!keyVersions.isEmpty()) {
			for (String userName : keyVersions.keySet()) {
				String version = keyVersions.get(userName);
				// Same fallback for key entries: a missing or empty version is sent as "0".
				if (TextUtils.isEmpty(version)) {
					version = "0";
				}
				sb.append("<user key=\"").append(userName).append("\" localVersion=\"").append(version).append("\" />");
			}
		}
		
		sb.append("</getVCard>").append("</jeExtension>");
		return sb.toString();
	}
}
