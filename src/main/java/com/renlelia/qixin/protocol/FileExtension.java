/*
 * Represents one shared file inside a rich-message x element in the je:x:richMsg namespace, both
 * as the object RichMessageProvider fills when parsing and as the payload toXML writes when
 * sending. The fields are plain properties set before serialization, and toXML emits them as a
 * single item element whose type attribute comes from the type field.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class FileExtension implements PacketExtension {
    private String fileId;
    private String fileName;
    private String type;
    /**
     * Defaults to "" so toXML always writes a downloadURL element, empty when no URL was set.
     */
    private String downloadUrl = "";
    private String digest;
    /**
     * -1 marks the size as unknown; toXML omits the size element for any negative value.
     */
    private long size = -1;

    public String getFileId() {
        return fileId;
    }

    /**
     * Stores the given value as fileId, which toXML writes as the id element.
     */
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

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "je:x:richMsg";
    }

    /*<x xmlns="je:x:richMsg">
<item type="sessionFile">
<id>xxxxxxxxxxxxxxxxxxx</id>
<name>xxxxxxx.docx</name>
<size>xxxx</size>
<downloadURL>xxxxxxxxxxxxxxxxxxxxxxxx.docx</downloadURL>
<digest>xxxx</digest>
</item>
</x>*/
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        buf.append("<item type=").append("\"" + StringUtils.escapeForXML(getType()) + "\"").append(">");
        buf.append("<id>").append(StringUtils.escapeForXML(getFileId())).append("</id>");
        buf.append("<name>").append(StringUtils.escapeForXML(getFileName())).append("</name>");
        // A size of 0 is still written; only -1 or another negative value drops the element, while
        // 2048 yields <size>2048</size>.
        if (size >= 0) {
            buf.append("<size>").append(getSize()).append("</size>");
        }
        // These element names, downloadURL included, match the ones
        // RichMessageProvider.parseFileItem looks for, so an item written here can be read back.
        buf.append("<downloadURL>").append(StringUtils.escapeForXML(getDownloadUrl())).append("</downloadURL>");
        buf.append("<digest>").append(StringUtils.escapeForXML(getDigest())).append("</digest>");
        buf.append("</item>");
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }
}
