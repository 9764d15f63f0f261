/*
 * Wraps a chat-room member event as a Smack packet extension. It holds a room jid, a user and a
 * content string, each with its own getter and setter, under the jeEvent element in the chatRoom
 * namespace.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class ChatRoomMemberExtension implements PacketExtension {
    /**
     * All three fields start empty rather than null, so the getters return a non-null string until
     * a setter stores null.
     */
    private String roomJid = "";
    private String user = "";
    private String content = "";

    public ChatRoomMemberExtension() {
    }

    @Override
    public String getElementName() {
        return "jeEvent";
    }

    @Override
    public String getNamespace() {
        return "http://ejiahe.com/eim/chatRoom";
    }

    public void setRoomJid(String jid) {
        this.roomJid = jid;
    }

    public String getRoomJid() {
        return this.roomJid;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return this.user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toXML() {
        StringBuilder result = new StringBuilder();

        return result.toString();
    }
}
