/*
 * Builds the request IQ that asks the server to share a file in a chat room, carrying the file's
 * name, size and digest plus the room JID in a jeExtension payload. Callers fill the fields
 * through setters before sending, and getChildElementXML reads them only when the packet is
 * serialized. A RESULT-typed instance has an empty child element.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ChatRoomFileIQ extends IQ {

    private String fileName;
    /**
     * Written as the size attribute in decimal, so a value never set goes out as 0.
     */
    private long fileSize;
    private String roomJid;
    private String senderJid;
    private String digest;
    private boolean enabled;
    private String originalUrl;

    public ChatRoomFileIQ() {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getSenderJid() {
        return senderJid;
    }

    public void setSenderJid(String senderJid) {
        this.senderJid = senderJid;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getChildElementXML() {


        StringBuilder buf = new StringBuilder();

        // A RESULT leaves the builder empty and returns "", so only the other IQ types carry the
        // request body.
        if (getType().equals(IQ.Type.RESULT)) {

        } else {
            buf.append("<jeExtension xmlns=\"http://ejiahe.com/eim/chatRoom\">");
            buf.append("<applySendChatRoomShared>");
            // Name and digest are XML-escaped because they sit inside double-quoted attributes;
            // size is numeric and needs none, e.g. 1024 becomes size="1024".
            buf.append("<file name=\"" + StringUtils.escapeForXML(fileName) + "\" size=\"" + String.valueOf(fileSize)
                    + "\" digest=\"" + StringUtils.escapeForXML(digest) + "\" />");
            buf.append("<chatRoom jid=\"" + StringUtils.escapeForXML(roomJid) + "\" />");
            buf.append("</applySendChatRoomShared>");
            buf.append("</jeExtension>");
        }
        return buf.toString();
    }

}
