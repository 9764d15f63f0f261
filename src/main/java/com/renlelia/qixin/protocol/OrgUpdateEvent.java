/*
 * Holds the version and delay time that OrgEventProvider reads from an updateOrg child; toXML
 * writes only an empty updateOrg element and leaves out both values.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class OrgUpdateEvent implements PacketExtension {
	
	private String version;
	/**
	 * Stays 0 when the delaytime attribute is missing or empty.
	 */
	private int delayTime;
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public int getDelayTime() {
		return delayTime;
	}
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}
	@Override
	public String getElementName() {
		return "jeEvent";
	}
	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/organization";
	}
	@Override
	public String toXML() {
		StringBuffer result = new StringBuffer();
		
		result.append("<jeEvent xmlns=\"http://ejiahe.com/eim/organization\">")
			.append("<updateOrg")
			.append(">")
			.append("</updateOrg>")
			.append("</jeEvent>");
		
		return result.toString();
	}
}
