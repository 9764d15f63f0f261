package com.renlelia.qixin.pubsub.avatar;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The data payload of an avatar PEP item (XEP-0084): the image bytes, Base64 in the XML.
 */
public class AvatarDataExtension implements PacketExtension {

    private final String base64;

    public AvatarDataExtension(String base64) {
        this.base64 = base64 == null ? "" : base64.trim();
    }

    public String getBase64() {
        return base64;
    }

    /**
     * The decoded image bytes; empty when there is no data.
     */
    public byte[] getData() {
        if (base64.length() == 0) {
            return new byte[0];
        }
        byte[] data = StringUtils.decodeBase64(base64);
        return data == null ? new byte[0] : data;
    }

    @Override
    public String getElementName() {
        return "data";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:avatar:data";
    }

    @Override
    public String toXML() {
        return "<data xmlns=\"" + getNamespace() + "\">" + base64 + "</data>";
    }
}
