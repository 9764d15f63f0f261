/*
 * Describes one shared chat-room file as a Smack packet extension. Getter and setter pairs cover
 * its id, name, uploader, size, URL, creation date and description, and status has only a setter.
 * Like the event extensions here, it uses the jeEvent element in the chatRoom namespace.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class ChatRoomFileExtension implements PacketExtension {
    private String fileId;
    private String fileName;
    /**
     * uploader starts as null and description as an empty string; the other reference fields stay
     * null until set.
     */
    private String uploader = null;
    /**
     * Size is a long, so values above 2147483647 bytes are held without int overflow.
     */
    private long   size;
    private String fileUrl;
    private String creationDate;
    private int    status;
    private String description = "";

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploader() {
        return this.uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

    /**
     * creationDate is kept as the raw string it was given; nothing in this class parses it.
     */
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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
