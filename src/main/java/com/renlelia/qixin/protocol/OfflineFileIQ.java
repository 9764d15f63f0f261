/*
 * Builds the request IQ asking the server to accept a file for offline delivery to one receiver,
 * in the filesystem jeExtension namespace. Callers set the file's name, size, digest and original
 * URL and the receiver JID, then send it, and getChildElementXML reads these fields at
 * serialization. A RESULT-typed instance serializes with no child element.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class OfflineFileIQ extends IQ {

    private String fileName;
    private long fileSize;
    private String receiverJid;
    private String senderJid;
    private String digest;
    private boolean enabled;
    /**
     * Defaults to "" so the originalURL attribute is written even when no URL was set.
     */
    private String originalUrl = "";

    public OfflineFileIQ() {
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

    public void setReceiverJid(String receiverJid) {
        this.receiverJid = receiverJid;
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

        // A RESULT returns the empty string, so only request types carry the applySendOfflineFile
        // body.
        if (getType().equals(IQ.Type.RESULT)) {

        } else {
            buf.append("<jeExtension xmlns=\"http://ejiahe.com/eim/filesystem\">");
            buf.append("<applySendOfflineFile>");
            // Compared with the chat-room request this adds an originalURL attribute; strings are
            // escaped for double-quoted attributes, while a size of 5000 goes out as size="5000".
            buf.append("<file name=\"" + StringUtils.escapeForXML(fileName) + "\" size=\"" + String.valueOf(fileSize)
                    + "\" digest=\"" + StringUtils.escapeForXML(digest) + "\" originalURL=\""
                    + StringUtils.escapeForXML(originalUrl) + "\" />");
            buf.append("<receiver jid=\"" + StringUtils.escapeForXML(receiverJid) + "\" />");
            buf.append("</applySendOfflineFile>");
            buf.append("</jeExtension>");
        }
        return buf.toString();
    }

}
