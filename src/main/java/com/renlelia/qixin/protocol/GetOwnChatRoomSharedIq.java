/*
 * Requests the user's own shared chat-room files within a time window and holds the files parsed
 * from the reply. getChildElementXML writes getOwnChatRoomShared with the start and end times, an
 * optional startIndex, isASC and maxNumber. ChatRoomIqProvider adds one OfflineFile per returned
 * file.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.OfflineFile;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;

public class GetOwnChatRoomSharedIq extends IQ {
    private String               startTime;
    private String               endTime;
    private String               roomJid;
    private ArrayList<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
    private String            ascending   = "false";
    private int                  startIndex  = 0;
    private String            maxNumber   = "60";

    public GetOwnChatRoomSharedIq() {
    }

    /**
     * Times are inserted as given, without format checks; an unset time is written as the text
     * null by string concatenation.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    /**
     * maxNumber is a string and goes into the XML unchanged; it defaults to 60.
     */
    public void setMaxNumber(String maxNumber) {
        this.maxNumber = maxNumber;
    }

    public ArrayList<OfflineFile> getOfflineFiles() {
        return this.offlineFiles;
    }

    public void addOfflineFile(OfflineFile offlineFile) {
        this.offlineFiles.add(offlineFile);
    }
    @Override
    public String getChildElementXML() {
        StringBuilder getFileXml = new StringBuilder();
        // Result IQs produce no child XML.
        if (getType().equals(IQ.Type.RESULT)) {
            return getFileXml.toString();
        }
        getFileXml.append("<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>");
        getFileXml.append("<getOwnChatRoomShared>");
        getFileXml.append("<startTime>" + startTime + "</startTime>");
        getFileXml.append("<endTime>" + endTime + "</endTime>");
        if (startIndex > 0) {
            getFileXml.append("<startIndex>" + startIndex + "</startIndex>");
        }
        // isASC is written as false on every request.
        getFileXml.append("<isASC>false</isASC>");
        getFileXml.append("<maxNumber>" + maxNumber + "</maxNumber>");
        getFileXml.append("</getOwnChatRoomShared>");
        getFileXml.append("</jeExtension>");
        return getFileXml.toString();
    }

}
