/*
 * Collects app ids and writes one app element per id, as its agentId attribute, inside readApps in
 * namespace je:eim:app. Ids keep the order they were added in, duplicates included. With no ids,
 * the child XML is an empty string.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ReadAppsIQ extends IQ {

	private List<String> appIds = new ArrayList<String>();
	
	public void addAppId(String appId) {
		if (appIds == null) {
			appIds = new ArrayList<String>();
		}
		appIds.add(appId);
	}

	@Override
	public String getChildElementXML() {
		boolean hadApp = (appIds != null && !appIds.isEmpty());
		if (!hadApp) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("<jeExtension xmlns=\"je:eim:app\">");
		buffer.append("<readApps>");
		for (String item : appIds) {
			buffer.append("<app agentId=\"").append(item).append("\" />");
		}
		buffer.append("</readApps>");
		buffer.append("</jeExtension>");

		return buffer.toString();
	}
}
