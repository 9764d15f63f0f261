/*
 * Carries one image item of a rich message in the je:x:richMsg x element, with the same id, name,
 * size, download URL and digest fields as the file extension plus width, height and a high-quality
 * flag. RichMessageProvider creates it for items typed image and fills id, name, size, downloadURL
 * and digest; it reads none of width, height or the flag, so after parsing those keep their
 * defaults. toXML writes all fields as one item, leaving out size, width and height when they are
 * negative.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class ImageExtension implements PacketExtension {
    private String fileId;
    private String fileName;
    private String type;
    /**
     * Defaults to "" so a downloadURL element is always written, empty until a URL is set.
     */
    private String downloadUrl = "";
    private String digest;
    private long size = -1;
    /**
     * -1 means no width is known, and toXML then leaves that element out; height works the same
     * way.
     */
    private long width = -1;
    private long height = -1;
    /**
     * Defaults to false, and unlike the numeric fields it is always written, as the literal text
     * true or false.
     */
    private boolean highQuality;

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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setHighQuality(boolean isHighQuality) {
        this.highQuality = isHighQuality;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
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
        buf.append("<item type=").append("\"" + StringUtils.escapeForXML(getType()) + "\"").append(">");
        buf.append("<id>").append(StringUtils.escapeForXML(getFileId())).append("</id>");
        buf.append("<name>").append(StringUtils.escapeForXML(getFileName())).append("</name>");
        if (size >= 0) {
            buf.append("<size>").append(getSize()).append("</size>");
        }
        // Each dimension is checked on its own, so width 800 with height -1 writes the 800 element
        // and no height element.
        if (width >= 0) {
            buf.append("<with>").append(getWidth()).append("</with>");
        }
        if (height >= 0) {
            buf.append("<height>").append(getHeight()).append("</height>");
        }
        buf.append("<downloadURL>").append(StringUtils.escapeForXML(getDownloadUrl())).append("</downloadURL>");
        buf.append("<digest>").append(StringUtils.escapeForXML(getDigest())).append("</digest>");
        // The boolean is appended as its text form, giving <isHighQuality>false</isHighQuality>
        // when never set.
        buf.append("<isHighQuality>").append(highQuality).append("</isHighQuality>");
        buf.append("</item>");
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }
}
