package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Added to every chat message the client sends: asks for a delivery receipt (XEP-0184). The
 * receipt comes back as a received element in urn:xmpp:receipts carrying this message's packet
 * id, which IdentifiedExtensionProvider turns into a MessageStateExtension.
 */
public class DefaultMessageExtension implements PacketExtension {

    @Override
    public String getElementName() {
        return "request";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public String toXML() {
        return "<request xmlns=\"urn:xmpp:receipts\"/>";
    }
}
