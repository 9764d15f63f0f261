/*
 * Builds a giveUpAdmin request for one chat room, wrapped in a jeExtension element of the chatRoom
 * namespace.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 * 放弃管理员权限IQ
 *
 */
public class GiveUpAdminIq extends IQ {
    private String chatRoomJid;
    private String childXml;

    public void setChatRoomJid(String chatRoomJid) {
        this.chatRoomJid = chatRoomJid;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder chatRoomXML = new StringBuilder();
        chatRoomXML.append("<giveUpAdmin>");
        chatRoomXML.append("<chatRoom jid=\"" + chatRoomJid + "\"/>");
        chatRoomXML.append("</giveUpAdmin>");
        // The closing jeExtension tag is appended first, and the opening tag is prepended on the
        // next line. The result is jeExtension around giveUpAdmin around the chatRoom element.
        chatRoomXML.append("</jeExtension>");
        childXml = "<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>" + chatRoomXML.toString();
        return childXml;
    }
}
