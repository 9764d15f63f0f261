/*
 * Models a voice message item with an id, name, length and size as separate numbers, download URL
 * and digest. toXML serializes it as one item in the je:x:richMsg namespace, and
 * RichMessageProvider.parseVoiceItem reads it back using the same child element names, which makes
 * those names shared between writer and reader.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * One voice item in its own x element. Length and size both default to -1 and are written only
 * when non-negative. RichMessageProvider fills both.
 */
public class VoiceExtension implements PacketExtension {
    private String fileId;
    private String fileName;
    private String type;
    /**
     * Defaults to "" so toXML always emits a downloadURL element, empty until a URL is set.
     */
    private String downloadUrl = "";
    private String digest;
    private long length = -1;
    private long size = -1;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String messageId) {
        this.fileId = messageId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "je:x:richMsg";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        // The type attribute is whatever setType received; the provider sets it to "voice".
        buf.append("<item type=").append("\"" + StringUtils.escapeForXML(getType()) + "\"").append(">");
        buf.append("<id>").append(StringUtils.escapeForXML(getFileId())).append("</id>");
        buf.append("<name>").append(StringUtils.escapeForXML(getFileName())).append("</name>");
        // Length is written before size, and the parser matches children by name, so this order
        // does not matter on read; length 12 with size -1 gives <length>12</length> and no size
        // element.
        if (length >= 0) {
            buf.append("<length>").append(getLength()).append("</length>");
        }

        if (size >= 0) {
            buf.append("<size>").append(getSize()).append("</size>");
        }
        buf.append("<downloadURL>").append(StringUtils.escapeForXML(getDownloadUrl())).append("</downloadURL>");
        buf.append("<digest>").append(StringUtils.escapeForXML(getDigest())).append("</digest>");
        buf.append("</item>");
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }
}
