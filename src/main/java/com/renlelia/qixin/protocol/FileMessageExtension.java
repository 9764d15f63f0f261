package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * @ClassName: FileMessageExtension
 */
public class FileMessageExtension implements PacketExtension {

    private String id;
    private String name;
    private int mimeType;
    private String addr = "";
    private String smallAddr = "";
    /**
     * -1 marks voiceLength, fileLength, width and height as unset; toXML uses these values to
     * decide which elements to write.
     */
    private long voiceLength = -1;
    private long fileLength = -1;
    private boolean highQuality;
    private int width = -1;
    private int height = -1;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the mimeType
     */
    public int getMimeType() {
        return mimeType;
    }

    /**
     * @param mimeType the mimeType to set
     */
    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @return the addr
     */
    public String getAddr() {
        return addr;
    }

    /**
     * @param addr the addr to set
     */
    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * @return the smallAddr
     */
    public String getSmallAddr() {
        return smallAddr;
    }

    /**
     * @param smallAddr the smallAddr to set
     */
    public void setSmallAddr(String smallAddr) {
        this.smallAddr = smallAddr;
    }

    /**
     * @return the voiceLength
     */
    public long getVoiceLength() {
        return voiceLength;
    }

    /**
     * @param voiceLength the voiceLength to set
     */
    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    /**
     * @return the fileLength
     */
    public long getFileLength() {
        return fileLength;
    }

    /**
     * @param fileLength the fileLength to set
     */
    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    /**
     * @return the highQuality
     */
    public boolean isHighQuality() {
        return highQuality;
    }

    /**
     * @param highQuality the highQuality to set
     */
    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.jivesoftware.smack.packet.PacketExtension#getElementName()
     */
    @Override
    public String getElementName() {
        return "x";
    }

    /*
     * (non-Javadoc)
     *
     * @see org.jivesoftware.smack.packet.PacketExtension#getNamespace()
     */
    @Override
    public String getNamespace() {
        return "non-textmessage-temp:x:non-textmessage";
    }

    /*
     * (non-Javadoc)
     *
     * @see org.jivesoftware.smack.packet.PacketExtension#toXML()
     */
    @Override
    public String toXML() {
        // Produces <x xmlns="non-textmessage-temp:x:non-textmessage">. id, name, mimeType and addr
        // are always written; the remaining elements are optional.
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");

        // id
        sb.append("<id>").append(StringUtils.escapeForXML(getId())).append("</id>");
        // name
        sb.append("<name>").append(StringUtils.escapeForXML(getName())).append("</name>");
        // mimeType
        sb.append("<mimeType>").append(getMimeType()).append("</mimeType>");
        // addr
        sb.append("<addr>").append(StringUtils.escapeForXML(getAddr())).append("</addr>");
        // smallAddr
        if (!TextUtils.isEmpty(smallAddr)) {
            // Omitted when smallAddr is null or empty.
            sb.append("<smallAddr>").append(StringUtils.escapeForXML(getSmallAddr())).append("</smallAddr>");
        }

        // Must be strictly positive, so a zero voice length is not sent. fileLength below is sent
        // even when it is 0.
        if (voiceLength > 0) {
            // voiceLength
            sb.append("<voiceLength>").append(getVoiceLength()).append("</voiceLength>");
        }

        if (fileLength >= 0) {
            // fileLength
            sb.append("<fileLength>").append(getFileLength()).append("</fileLength>");
        }

        // width and height are written for this type even while they are still -1.
        if (mimeType == 1) { // picture message
            // isHighQuality
            sb.append("<isHighQuality>").append(String.valueOf(highQuality)).append("</isHighQuality>");
            // width
            sb.append("<width>").append(String.valueOf(getWidth())).append("</width>");
            // height
            sb.append("<height>").append(String.valueOf(getHeight())).append("</height>");
        }

        sb.append("</").append(getElementName()).append(">");
        return sb.toString();
    }

}
