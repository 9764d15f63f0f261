/*
 * Collects ArchiveMessage entries carried by an incoming jeEvent extension, added one at a time
 * and read back as a list in add order.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ArchiveMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class ArchiveExtension implements PacketExtension {
    /**
     * Null until the first addArchiveMessage call, which is why the getter substitutes an
     * immutable empty list rather than returning null.
     */
    private List<ArchiveMessage> archiveMessages;

    public void addArchiveMessage(ArchiveMessage archiveMessage) {
        if (archiveMessages == null) archiveMessages = new ArrayList<>();
        archiveMessages.add(archiveMessage);
    }

    public List<ArchiveMessage> getArchiveMessages() {
        return archiveMessages == null ? Collections.<ArchiveMessage>emptyList() : archiveMessages;
    }

    @Override
    public String getElementName() {
        return "jeEvent";
    }

    @Override
    public String getNamespace() {
        return "http://ejiahe.com/eim/jemessage";
    }

    @Override
    public String toXML() {
        return null;
    }
}
