/*
 * Builds a transferAdmin request naming a chat room and the user who takes over as admin;
 * setTransferAdmin assembles the XML once.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 * 移交群聊管理员IQ
 *
 */
public class TransferAdminIq extends IQ {
    private String childXml;
    @Override
    public String getChildElementXML() {
        // Returns null until setTransferAdmin has been called.
        return childXml;
    }

    public void setTransferAdmin(String roomJid, String userJid) {
        String chatroomXml = "<transferAdmin><chatRoom jid=\"" + roomJid + "\" />";
        String userXml = "<user jid=\"" + userJid + "\" />";
        childXml = "<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>"
                + chatroomXml + userXml + "</transferAdmin></jeExtension>";
    }
}
