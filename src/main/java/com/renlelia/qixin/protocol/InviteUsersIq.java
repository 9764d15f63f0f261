/*
 * Builds an updateChatRoom request that invites users into a room, with one user element per jid
 * inside inviteUsers.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class InviteUsersIq extends IQ {
    private String       roomJid;
    private List<String> users = new ArrayList<String>();

    public InviteUsersIq() {
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    /**
     * The caller's list is kept by reference, not copied, so changes made to it before
     * serialization appear in the XML.
     */
    public void setUsers(List<String> users) {
        this.users = users;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder inviteUsersXml = new StringBuilder();
        inviteUsersXml.append("<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>");
        inviteUsersXml.append("<updateChatRoom>");
        inviteUsersXml.append("<chatRoom jid=\"" + roomJid + "\">");
        inviteUsersXml.append("<inviteUsers>");
        // Jids are written in list order with duplicates kept; an empty list yields an empty
        // inviteUsers element.
        for (String item : users) {
            inviteUsersXml.append("<user jid=\"" + item + "\" />");
        }
        inviteUsersXml.append("</inviteUsers>");
        inviteUsersXml.append("</chatRoom></updateChatRoom></jeExtension>");
        return inviteUsersXml.toString();
    }
}
