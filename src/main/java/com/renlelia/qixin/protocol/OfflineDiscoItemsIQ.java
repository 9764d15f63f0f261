package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 * Flexible offline message retrieval (XEP-0013): a disco#items query on the offline node, sent to
 * the own server before the first presence. Once asked this way, the server keeps offline messages
 * instead of pushing them at login; the client fetches its history through the archive IQs.
 */
public class OfflineDiscoItemsIQ extends IQ {

    public static final String NODE = "http://jabber.org/protocol/offline";

    @Override
    public String getChildElementXML() {
        return "<query xmlns=\"http://jabber.org/protocol/disco#items\" node=\"" + NODE + "\"/>";
    }
}
