/*
 * Sends a modifyParticipator request in the cti namespace: a serialNumber element plus one
 * participator element with id, role and name. The class has no setters, so the no-argument
 * constructor leaves every field at its default: null strings and zero ints.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ModifyParticipatorIQ extends IQ {

	private String serialNumber;
	
	private int participatorId;
	
	private int role;
	
	private String participatorName;
	
	public ModifyParticipatorIQ() {
		
	}
	
	public ModifyParticipatorIQ(String serialNumber, int participatorId, int role, String participatorName) {
		super();
		this.serialNumber = serialNumber;
		this.participatorId = participatorId;
		this.role = role;
		this.participatorName = participatorName;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/cti\">");
		sb.append("<modifyParticipator>");
		sb.append("<serialNumber>" + serialNumber + "</serialNumber>");
		// Only the name is escaped; id and role are ints and appear as plain decimal digits.
		sb.append("<participator id=\"" + participatorId+"\" role=\""+role+"\" name=\""+StringUtils.escapeForXML(participatorName) + "\" />");
		sb.append("</modifyParticipator>");
		sb.append("</jeExtension>");
		return sb.toString();
	}

}
