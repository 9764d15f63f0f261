/*
 * Builds a removeParticipator request from a serial number and one participator id. Both come from
 * the two-argument constructor. The no-argument constructor leaves them at null and 0, since the
 * class has no setters.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 *         <iq id='126803'
 *         to='...'
 *         type='set'>
 *         	<jeExtension xmlns="...">
 *         	<removeParticipator>
 *         		<serialNumber>987</serialNumber>
 *         		<participator id="12345678"/>
 *         	</removeParticipator>
 *         	</jeExtension>
 *         </iq>
 */
public class RemoveParticipatorIQ extends IQ {
	
	private String serialNumber;
	private int participatorId;
	
	public RemoveParticipatorIQ() {
	}
	
	public RemoveParticipatorIQ(String serialNumber, int participatorId) {
		this.serialNumber = serialNumber;
		this.participatorId = participatorId;
	}
	
	public String getChildElementXML() {
		StringBuffer buffer = new StringBuffer();
		// participatorId is an int and is written as decimal digits inside the id attribute.
		// serialNumber is written as element text exactly as given.
		buffer.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/cti\">")
			  .append("<removeParticipator>")
			  .append("<serialNumber>" + serialNumber + "</serialNumber>")
			  .append("<participator id=\"" + participatorId + "\" />")
			  .append("</removeParticipator>")
			  .append("</jeExtension>");
		
		return buffer.toString();
	}
}
