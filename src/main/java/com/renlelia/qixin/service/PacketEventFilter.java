/*
 * Accepts a packet only when it is a normal-type Message that carries the jeEvent extension in the
 * CTI namespace. Everything else is rejected, so CtiEventPacketListener never sees it.
 */
package com.renlelia.qixin.service;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

class PacketEventFilter implements PacketFilter {
    final ConferenceManager conferenceManager;

    PacketEventFilter(ConferenceManager conferenceManager) {
        this.conferenceManager = conferenceManager;
    }

    @Override
    public boolean accept(final Packet packet) {
        if (packet instanceof Message) {
            final Message msg = (Message) packet;
            return msg.getType() == Message.Type.normal && msg.getExtension("jeEvent", "http://ejiahe.com/eim/cti") != null;

        }
        return false;
    }


}
