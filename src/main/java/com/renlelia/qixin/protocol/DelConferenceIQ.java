/*
 * Builds the delConference request in the CTI namespace, with the serial number as its only
 * content.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 * Deletes a conference by its serial number.
 */
public class DelConferenceIQ extends IQ{
	private String serialNumber;
	
	/**
	 * Leaves serialNumber null, so the request then carries the text null as the serial number.
	 */
	public DelConferenceIQ() {
		super();
	}
	
	public DelConferenceIQ(String serialNumber) {
		super();
		this.serialNumber = serialNumber;
	}

	@Override
	public String getChildElementXML(){

        StringBuffer buffer = new StringBuffer();

        buffer.append("<jeExtension" + "  xmlns=\"http://ejiahe.com/eim/cti\">");
        buffer.append("<delConference>");
        buffer.append("<serialNumber>" + serialNumber + "</serialNumber>");
        buffer.append("</delConference>");
        buffer.append("</jeExtension>");

        return buffer.toString();
    
	}
}
