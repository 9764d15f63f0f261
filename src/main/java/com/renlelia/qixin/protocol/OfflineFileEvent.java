/*
 * Holds one peer-to-peer offline file event read from a filesystem jeEvent and can write itself
 * back as XML. JeEventProvider creates it and sets type to 1 for createOfflineFile or 2 for
 * sendOfflineFile. It then fills the fields from the file and operator elements through the
 * setters.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 点对点离线异步传输事件
 * 
 */
public class OfflineFileEvent implements PacketExtension {

	private String id;

	private String name;

	/**
	 * 0 until set; the parser fills it from the size attribute via Long.valueOf.
	 */
	private long size;

	private String description;

	private String sender;

	private String remoteUrl;

	/**
	 * Only createOfflineFile parsing calls setStatus, so a sendOfflineFile event keeps "active".
	 * For a create event whose file element lacks status, getAttributeValue returns null and that
	 * replaces this default.
	 */
	private String status = "active";

	private int type;// 事件类型，1=创建离线文件事件 2=发送文件

	/**
	 * Empty until an operator element is read; that element's text then replaces it.
	 */
	private String operator = "";

	public OfflineFileEvent() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	private String receiver;

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/filesystem";
	}

	/**
	 * Writes only id, name, size, description, sender and remoteUrl, always inside
	 * createOfflineFile whatever type holds; receiver, status, type and operator are not written.
	 * Size is written as a decimal number, so 2048 gives size="2048".
	 */
	@Override
	public String toXML() {
		StringBuilder fileXml = new StringBuilder();
		fileXml.append("<file")
				.append(" id=\"")
				.append(StringUtils.escapeForXML(this.id))
				.append("\"")
				.append(" name=\"")
				.append(StringUtils.escapeForXML(this.name))
				.append("\"")
				.append(" size=\"")
				.append(String.valueOf(this.size))
				.append("\"")
				.append(" description=\"")
				.append(StringUtils.escapeForXML(this.description))
				.append("\"")
				.append(" sender=\"")
				.append(StringUtils.escapeForXML(this.sender))
				.append("\"")
				.append(" remoteURL=\"")
				.append(StringUtils.escapeForXML(this.remoteUrl))
				.append("\"")
				.append(" />");

		StringBuilder buf = new StringBuilder();
		buf.append("<jeEvent xmlns=\"http://ejiahe.com/eim/filesystem\">")
				.append("<createOfflineFile>").append(fileXml)
				.append("</createOfflineFile>").append("</jeEvent>");

		return buf.toString();
	}

}
