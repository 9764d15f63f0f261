/*
 * IQ that asks the server to create a chat room. The subject and invite list are set first, and
 * getChildElementXML then renders them; description and applyAdmin keep their initial empty and
 * true values, since this class has no setters for them.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 创建聊天室的 IQ 请求
 */
public class CreateChatRoomIQ extends IQ {
	private List<String> inviteUsers = new ArrayList<String>();
	private boolean applyAdmin = true;
	private String description = "";
  private String subject = "";

	public CreateChatRoomIQ() {
	}

  public void setSubject(String str) {
    this.subject = str;
  }

	/**
	 * Keeps the caller's list itself, and entries are read only when the XML is built, so later
	 * changes to the list still count.
	 */
	public void setInviteUsers(List<String> users) {
		this.inviteUsers = users;
	}
	
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>");

		buf.append("<createChatRoom>");
		buf.append("<subject>" + StringUtils.escapeForXML(this.subject) + "</subject>");
		buf.append("<description>" + StringUtils.escapeForXML(this.description) + "</description>");

		buf.append("<inviteUsers>");
		// One user element per entry, in list order; an empty list still gives an empty
		// inviteUsers element. Each jid is escaped because it sits inside a quoted attribute.
		Iterator<String> iter = inviteUsers.iterator();
		while (iter.hasNext()) {
			String jid = iter.next();
			buf.append("<user jid=\"" + StringUtils.escapeForXML(jid) + "\" />");
		}
		buf.append("</inviteUsers>");
		buf.append("<applyAdmin>" + String.valueOf(this.applyAdmin) + "</applyAdmin>");
		buf.append("</createChatRoom>");

		buf.append("</jeExtension>");
		return buf.toString();
	}
}
