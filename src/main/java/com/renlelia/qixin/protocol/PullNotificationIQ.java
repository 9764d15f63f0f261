/*
 * Builds the child XML of a pullNotification request, which asks for records over a time window,
 * optionally paged and filtered by namespace. The IQ also holds a messages list, created empty and
 * returned by reference from getMessages.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

public class PullNotificationIQ extends IQ {
	private String startTime;
	private String endTime;
	private int startIndex;
	private String maxNumber;
	private List<String> namespaces = new ArrayList<String>();
	
	private boolean onlyUnProcessed;
	private boolean includeNonremind;

	private List<Message> messages = new ArrayList<Message>();

	public List<Message> getMessages() {
		return messages;
	}
	
	public void setSequenceNo(int sn) {
		this.sequenceNo = sn;
	}

	/**
	 * Defaults: startIndex 0 and an empty maxNumber, so both are left out of the XML; all records
	 * are asked for, not only unprocessed ones; non-remind entries are included.
	 */
	public PullNotificationIQ() {
		startIndex = 0;
		maxNumber = "";

		onlyUnProcessed = false;
		includeNonremind = true;
	}
	
	public boolean getIncludeNonremind() {
		return includeNonremind;
	}
	
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		// A result-type IQ carries no child element, so an empty string is returned.
		if (getType().equals(Type.RESULT)) {
			return buf.toString();
		}
		buf.append("<jeExtension xmlns='http://ejiahe.com/eim/jemessage'>");
		buf.append("<pullNotification>");
		buf.append("<startTime>" + startTime + "</startTime>");
		buf.append("<endTime>" + endTime + "</endTime>");

		// startIndex is written only when positive, and maxNumber only when non-empty.
		if (startIndex > 0) {
			buf.append("<startIndex>" + startIndex + "</startIndex>");
		}

		if (!TextUtils.isEmpty(maxNumber)) {
			buf.append("<maxNumber>" + maxNumber + "</maxNumber>");
		}

		// Writes one namespace element per list entry, in list order; an empty list writes none.
		for (String namespace : namespaces) {
			buf.append("<namespace>" + namespace + "</namespace>");
		}

		buf.append("<isASC>false</isASC>");
		buf.append("<onlyUnProcessed>" + String.valueOf(onlyUnProcessed)
				+ "</onlyUnProcessed>");
		buf.append("<includeNonremind>"
				+ String.valueOf(getIncludeNonremind()) + "</includeNonremind>");
		buf.append("</pullNotification></jeExtension>");

		return buf.toString();
	}

	private int sequenceNo;
}
