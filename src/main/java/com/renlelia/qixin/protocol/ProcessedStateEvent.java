/*
 * Models a jeEvent in the message-state namespace that marks conversations or messages as
 * processed. toXML writes one processed element per addWith value, then one per addMessageId
 * value. chatId, requested and showInRecent are filled by ProcessedStateEventProvider and are not
 * written by toXML.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class ProcessedStateEvent implements PacketExtension {

	private String chatId;
	private boolean requested;
	private boolean showInRecent;
	private List<String> withList;
	private List<String> messageIdList;
	
	/**
	 * These defaults (not requested, shown in recent) are what a parsed event keeps when it has no
	 * request or isShowInRecent child.
	 */
	public ProcessedStateEvent() {
		requested = false;
		showInRecent = true;
		withList = new ArrayList<String>();
		messageIdList = new ArrayList<String>();
	}
	
	public String getChatId() {
		return chatId;
	}
	
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	
	public void addWith(String with) {
		withList.add(with);
	}
	
	public void addMessageId(String messageId) {
		messageIdList.add(messageId);
	}

	public boolean isRequested() {
		return requested;
	}

	public void setRequested(boolean requested) {
		this.requested = requested;
	}
	
	public boolean isShowInRecent() {
		return showInRecent;
	}

	public void setShowInRecent(boolean showInRecent) {
		this.showInRecent = showInRecent;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<jeEvent xmlns=\"http://ejiahe.com/eim/jemessage/state\">");
		// Example: addWith("a") then addMessageId("m1") produce <processed with="a" /><processed
		// messageId="m1" /> inside the jeEvent. With both lists empty, only the opening and
		// closing jeEvent tags remain.
		for (String with : withList) {
			sb.append("<processed with=\"" + with + "\" />");
		}
		for (String messageId : messageIdList) {
			sb.append("<processed messageId=\"" + messageId + "\" />");
		}
		sb.append("</jeEvent>");
		return sb.toString();
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/jemessage/state";
	}

}
