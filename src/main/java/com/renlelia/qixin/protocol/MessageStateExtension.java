package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Delivery receipt (XEP-0184): received in urn:xmpp:receipts, naming the packet id of the message
 * it acknowledges. Parsed from the server's receipts by IdentifiedExtensionProvider and also sent
 * by the client to acknowledge a message.
 */
public class MessageStateExtension implements PacketExtension {

    private final String id;

    public MessageStateExtension(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getElementName() {
        return "received";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    /**
     * A null id leaves out the id attribute.
     */
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<received xmlns=\"urn:xmpp:receipts\"");
        if (id != null) {
            buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
        }
        buf.append("/>");
        return buf.toString();
    }
}
