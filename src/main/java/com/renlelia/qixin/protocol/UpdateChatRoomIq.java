/*
 * Builds an updateChatRoom request that sets a room's subject and description, wrapped in
 * jeExtension.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class UpdateChatRoomIq extends IQ {
    private String           subject;
    private String           description;
    private ArrayList<String> members     = new ArrayList<String>();
    private String           roomJid;

    public UpdateChatRoomIq() {
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder chatRoomXML = new StringBuilder();
        String start = "<chatRoom" + " jid=\"" + this.roomJid + "\">";
        String close = "</chatRoom>";
        // Subject and description go through escapeForXML, so text such as A&B is sent as A&amp;B
        // and cannot break the surrounding elements.
        String subjectTmp = "<subject>" + StringUtils.escapeForXML(this.subject) + "</subject>";
        String descriptionTmp = "<description>" + StringUtils.escapeForXML(description) + "</description>";
        // Both elements are always written, subject before description, inside the chatRoom
        // element for roomJid.
        chatRoomXML.append(start).append(subjectTmp).append(descriptionTmp).append(close);

        return "<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'><updateChatRoom>" + chatRoomXML.toString() + "</updateChatRoom></jeExtension>";
    }

}
