/*
 * Carries a chat-room file event as a Smack packet extension. The room jid, user jid, file name
 * and file id are set one at a time, and only the room jid and file name can be read back.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class ChatRoomFileEventExtension implements PacketExtension {
    private String chatRoomJid;
    private String userJid;
    private String fileName;
    private String fileId;

    /**
     * Every field starts as an empty string instead of null, so both getters return a non-null
     * value until a setter stores something else.
     */
    public ChatRoomFileEventExtension() {
        this.chatRoomJid = "";
        this.userJid = "";
        this.fileName = "";
        this.fileId = "";
    }

    public void setChatRoomJid(String roomJid) {
        this.chatRoomJid = roomJid;
    }

    public String getChatRoomJid() {
        return this.chatRoomJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }


    public String getElementName() {
        return "jeEvent";
    }

    public String getNamespace() {
        return "http://ejiahe.com/eim/chatRoom";
    }

    public String toXML() {
        StringBuilder bulider = new StringBuilder();
        return bulider.toString();
    }
}
