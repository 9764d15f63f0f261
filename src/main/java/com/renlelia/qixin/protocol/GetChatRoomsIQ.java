/*
 * Builds the chat-room query sent to the server and holds rooms added through addRoom. The request
 * carries a type attribute and the last local timestamp. Both default to empty strings, so an
 * unset value yields an empty attribute or element.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.ChatRoom;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ which queries for the chat rooms.
 */
public class GetChatRoomsIQ extends IQ {
    private String type = "";
    private String lastLocalTimestamp = "";

    private List<String> roomIds = new ArrayList<String>();
    private List<ChatRoom> rooms = new ArrayList<ChatRoom>();

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null and empty ids are ignored, so the list holds only non-empty ids, duplicates included.
     */
    public void addRoomId(String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            roomIds.add(roomId);
        }
    }

    public void addRoom(ChatRoom room) {
        rooms.add(room);
    }

    public List<ChatRoom> getRooms() {
        return rooms;
    }

    public void setLastLocalTimestamp(String lastLocalTimestamp) {
        this.lastLocalTimestamp = lastLocalTimestamp;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();

        sb.append("<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>");
        // The type and timestamp are appended as given, without escaping. A null set through a
        // setter prints as the text null.
        sb.append("<getChatRooms type=\"").append(type).append("\">");
        
        sb.append("<lastLocalTimestamp>").append(lastLocalTimestamp).append("</lastLocalTimestamp>");
        sb.append("</getChatRooms></jeExtension>");

        return sb.toString();
    }
}
