/*
 * Builds an updateChatRoom request that removes users from a room, with one user element per jid
 * inside removeUsers.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class RemoveUsersIq extends IQ {
    private String       roomJid;
    private List<String> userJids = new ArrayList<String>();

    public RemoveUsersIq() {
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    /**
     * Each call appends one jid; duplicates are kept, and the order of calls is the order in the
     * XML.
     */
    public void addUser(String userJid) {
        this.userJids.add(userJid);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder removeUsersXml = new StringBuilder();
        removeUsersXml.append("<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>");
        removeUsersXml.append("<updateChatRoom>");
        removeUsersXml.append("<chatRoom jid=\"" + roomJid + "\">");
        removeUsersXml.append("<removeUsers>");
        // With no users added, removeUsers is written empty but the request is still built.
        for (String item : userJids) {
            removeUsersXml.append("<user jid=\"" + item + "\" />");
        }
        removeUsersXml.append("</removeUsers>");
        removeUsersXml.append("</chatRoom></updateChatRoom></jeExtension>");
        return removeUsersXml.toString();
    }
}
