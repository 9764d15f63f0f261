/*
 * Requests the shared files of one chat room and collects the files parsed from the reply.
 * getChildElementXML writes a getChatRoomShared query for roomJid, and ChatRoomIqProvider adds one
 * OfflineFile for each shared file returned.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.OfflineFile;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class GetChatRoomSharedIq extends IQ {
    private String               roomJid;
    private ArrayList<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
    private List<String> jids        = new ArrayList<String>();
    private int startIndex = 0;
    /**
     * Written into maxNumber as text exactly as stored, so requests send 60.
     */
    private String      maxNumber   = "60";

    public GetChatRoomSharedIq() {
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public ArrayList<OfflineFile> getOfflineFiles() {
        return this.offlineFiles;
    }

    public void addOfflineFile(OfflineFile offlineFile) {
        this.offlineFiles.add(offlineFile);
    }

    public void setJids(List<String> jids) {
        this.jids = jids;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder getFileXml = new StringBuilder();
        // A result IQ writes no child element, so a parsed reply serializes without query content.
        if (getType().equals(IQ.Type.RESULT)) {
            return getFileXml.toString();
        }
        getFileXml.append("<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>");
        getFileXml.append("<getChatRoomShared>");
        getFileXml.append("<chatRoom jid=\"" + roomJid + "\" />");
        // startIndex is left out while it is 0, leaving only the room and maxNumber in the
        // request.
        if (startIndex > 0) {
            getFileXml.append("<startIndex>" + startIndex + "</startIndex>");
        }
        getFileXml.append("<maxNumber>" + maxNumber + "</maxNumber>");
        getFileXml.append("</getChatRoomShared>");
        getFileXml.append("</jeExtension>");
        return getFileXml.toString();
    }

}
