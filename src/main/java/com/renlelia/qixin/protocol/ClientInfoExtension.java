/*
 * Builds the client-information extension. The version and status set beforehand are written into
 * a fixed jeExtension block, which also advertises the urn:xmpp:receipts feature on every call.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 客户端信息扩展.
 * 
 */
public class ClientInfoExtension implements PacketExtension {

    private String qxVersion;
    private String qxStatus;

    public void setQxVersion(String version) {
        this.qxVersion = version;
    }

    public void setQxStatus(String status) {
        this.qxStatus = status;
    }

    /**
     * @see org.jivesoftware.smack.packet.PacketExtension#getElementName()
     */
    @Override
    public String getElementName() {
        return "jeExtension";
    }

    /**
     * @see org.jivesoftware.smack.packet.PacketExtension#getNamespace()
     */
    @Override
    public String getNamespace() {
        return "http://ejiahe.com/eim/client-info";
    }

    /**
     * <code>
     <jeExtension xmlns="http://ejiahe.com/eim/client-info">
        <qxVersion>1.0.beta1</qxVersion>
        <qxStatus>visible</qxStatus> 
        <features>
            <feature>urn:xmpp:receipts</feature>
        </features>
    </jeExtension>
     * </code>  
     * @see org.jivesoftware.smack.packet.PacketExtension#toXML()
     */
    @Override
    public String toXML() {
        StringBuffer buffer = new StringBuffer();
        // This namespace repeats the string returned by getNamespace, so change both together.
        buffer.append("<jeExtension xmlns=\"http://ejiahe.com/eim/client-info\">");
        // Version and status are inserted as given. A field that was never set appears as the text
        // null, so set both before serializing.
        buffer.append("<qxVersion>" + qxVersion + "</qxVersion>");
        buffer.append("<qxStatus>" + qxStatus + "</qxStatus>");
        buffer.append("<features>");
        buffer.append("<feature>urn:xmpp:receipts</feature>");
        buffer.append("</features>");
        buffer.append("</jeExtension>");
        return buffer.toString();
    }
}
