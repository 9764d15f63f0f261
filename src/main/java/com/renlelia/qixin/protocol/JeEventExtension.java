package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 接收方已接收离线文件事件 (jeEvent receivedOfflineFile in the filesystem namespace).
 * JeEventProvider fills the fields from the file element's attributes: eventType from id,
 * eventId from name, fileId from receiver, sender from sender and timestamp from size.
 */
public class JeEventExtension implements PacketExtension {

	private String eventType;
	private String eventId;
	private String fileId;
	private String sender;
	private int timestamp;

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/filesystem";
	}

	/**
	 * Writes the event back in the form JeEventProvider reads, each field under the attribute it
	 * came from.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<jeEvent xmlns=\"").append(getNamespace()).append("\">")
				.append("<receivedOfflineFile>")
				.append("<file id=\"").append(StringUtils.escapeForXML(eventType)).append("\"")
				.append(" name=\"").append(StringUtils.escapeForXML(eventId)).append("\"")
				.append(" receiver=\"").append(StringUtils.escapeForXML(fileId)).append("\"")
				.append(" sender=\"").append(StringUtils.escapeForXML(sender)).append("\"")
				.append(" size=\"").append(timestamp).append("\" />")
				.append("</receivedOfflineFile>").append("</jeEvent>");
		return buf.toString();
	}

}
