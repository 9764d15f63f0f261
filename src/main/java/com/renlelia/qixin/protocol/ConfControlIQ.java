/*
 * Builds a conference-control request for one serial number, writing a ConfMute and a ConfLock
 * attribute whose values both come from the single action code, so one request can set at most one
 * of them to 1.
 */
package com.renlelia.qixin.protocol;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;

public class ConfControlIQ extends IQ {

	private String serialNumber;
	/**
	 * For example, action 0 writes ConfMute 1 and ConfLock 0, action 2 writes ConfMute 0 and
	 * ConfLock 1, and any code other than 0 or 2 writes 0 for both.
	 */
	private int action;

	public ConfControlIQ(String serialNumber, int action) {
		super();
		this.serialNumber = serialNumber;
		this.action = action;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer iqXML = new StringBuffer();
		iqXML.append("<jeExtension"
				+ "  xmlns=\"http://ejiahe.com/eim/cti\">");
		iqXML.append("<controlConference >");
		// The serial number is inserted as is, without XML escaping.
		iqXML.append("<serialNumber>" + this.serialNumber + "</serialNumber>");
		iqXML.append("<attibutes>");

		iqXML.append("<att name= \"ConfMute\">");
		// action 0: mute all, 1: unmute
		switch (action) {
		case 0:
			Log.d("AdvancedConfCtrl", "send all mute");

			iqXML.append("1");
			break;
		case 1:
			iqXML.append("0");
			break;
		
		default:
			iqXML.append("0");
			break;
		}
		iqXML.append("</att>");

		iqXML.append("<att name= \"ConfLock\">");
		// action 2: lock, 3: unlock
		switch (action) {
		case 2:
			iqXML.append("1");
			break;
		case 3:
			iqXML.append("0");
			break;
		default:
			iqXML.append("0");
			break;
		}
		iqXML.append("</att>");

		iqXML.append("</attibutes>");
		iqXML.append("</controlConference >");
		iqXML.append("</jeExtension>");

		return iqXML.toString();
	}

}
