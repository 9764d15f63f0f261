/*
 * Builds an IQ that asks the server to add one participant, identified by a serial number, inside
 * a jeExtension element of the cti namespace. The constructor only stores the values.
 * getChildElementXML reads them each time the packet is serialized and escapes every string for
 * XML.
 */
package com.renlelia.qixin.protocol;

import android.content.Context;

import com.renlelia.qixin.service.Participator;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class AddParticipatorIQ extends IQ {

	private Participator participator;

	private String serialNumber;

	private Context context;

	public AddParticipatorIQ(Context context, String serialNumber,
			Participator participator) {

		this.serialNumber = serialNumber;
		this.participator = participator;
		this.context = context;
	}

	@Override
	public String getChildElementXML() {
		// participator is dereferenced for every attribute, so it must be non-null by
		// serialization time. Example: serial S1 and a participator with sipAccount 100,
		// callNumber 200, name n and email e give <serialNumber>S1</serialNumber><participator
		// sipAccount="100" callNumber="200" name="n" email="e" /> inside addParticipator.
		StringBuffer sb = new StringBuffer();
		sb.append("<jeExtension ");
		sb.append(" xmlns=\"").append("http://ejiahe.com/eim/cti").append("\"");
		sb.append(">");

		sb.append("<addParticipator ");
		sb.append(">");
		sb.append("<serialNumber>" + StringUtils.escapeForXML(serialNumber) + "</serialNumber>");
		sb.append("<participator ");
		sb.append("sipAccount=\"" + StringUtils.escapeForXML(participator.getSipAccount()) + "\"");
		sb.append(" callNumber=\"" + StringUtils.escapeForXML(participator.getCallNumber()) + "\"");
		sb.append(" name=\"" + StringUtils.escapeForXML(participator.getName()) + "\"");
		sb.append(" email=\"" + StringUtils.escapeForXML(participator.getEmail()) + "\"");
		sb.append(" />");
		sb.append("</addParticipator >");
		sb.append("</jeExtension>");
		return sb.toString();
	}

}
