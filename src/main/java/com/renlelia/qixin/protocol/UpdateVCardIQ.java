/*
 * Builds an updateVCard request inside jeExtension in the org namespace. Each VCardItem writes its
 * own XML, in list order.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.VCardItem;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class UpdateVCardIQ extends IQ {

	private List<VCardItem> vcardItems;

	private String label;

	public UpdateVCardIQ() {
		this.vcardItems = new ArrayList<VCardItem>();
	}

	/**
	 * Keeps the given list as it is, so changes the caller makes later appear in the output. A
	 * null list throws NullPointerException when the XML is built.
	 */
	public UpdateVCardIQ(List<VCardItem> vcardItems) {
		this.vcardItems = vcardItems;
	}

	public void setLabel(String label) {
		this.label = label;
	}


	@Override
	public String getChildElementXML() {
		// The same child XML is produced for every IQ type. There is no RESULT check here.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<jeExtension xmlns=\"je:eim:org\">");
		buffer.append("<updateVCard>");
		for (VCardItem vcardItem : vcardItems) {
			buffer.append(vcardItem.toXML());
		}
		buffer.append("</updateVCard>");
		buffer.append("</jeExtension>");
		return buffer.toString();
	}
}
