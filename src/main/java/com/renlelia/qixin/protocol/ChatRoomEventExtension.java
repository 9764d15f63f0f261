/*
 * Holds the data of a chat-room event as a Smack packet extension. A room name, a description and
 * a ChatRoom object are each stored by reference through their setters. The extension uses the
 * element name jeEvent in the chatRoom namespace that this package shares.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ChatRoom;

import org.jivesoftware.smack.packet.PacketExtension;

public class ChatRoomEventExtension implements PacketExtension {
    private String           roomName    = "";
    private String           description = "";
    private String           placeholder = "";
    private ChatRoom         chatRoom    = null;

    public ChatRoomEventExtension() {
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
    }

    /**
     * Element name and namespace together identify this extension inside a stanza.
     */
    @Override
    public String getElementName() {
        return "jeEvent";
    }

    @Override
    public String getNamespace() {
        return "http://ejiahe.com/eim/chatRoom";
    }

    @Override
    public String toXML() {
        StringBuilder result = new StringBuilder();

        return result.toString();
    }

}
