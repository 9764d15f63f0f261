/*
 * Writes the id given to setUserId as the jid attribute of a single user element inside
 * refuseApply, in namespace je:eim:friend. The XML is the same whatever the IQ type.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 *         结构大致为：
 *         <iq id='bv8iE-26'
 *         to='...'
 *         type='set'>
 *         <jeExtension xmlns="je:eim:friend">
 *           <refuseApply>
 *             <user jid="..."/>
 *           </refuseApply>
 *         </jeExtension>
 *         </iq>
 */
public class RefuseApplyIQ extends IQ {
	
	private String userId;
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChildElementXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<jeExtension xmlns=\"je:eim:friend\">")

		.append("<refuseApply>").append("<user jid=\"" + userId + "\"/>")
				.append("</refuseApply>")

				.append("</jeExtension>");

		return buffer.toString();
	}
}
