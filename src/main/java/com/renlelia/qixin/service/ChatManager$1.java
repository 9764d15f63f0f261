/*
 * Filters delivery receipts: it accepts only a Message addressed to this connection's full user,
 * sent by "jemessage." plus the service name, that carries a "received" element in the
 * urn:xmpp:receipts namespace.
 */
package com.renlelia.qixin.service;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

class ChatManager$1 implements PacketFilter {
    
    final ChatManager chatManager;

    ChatManager$1(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public boolean accept(Packet packet) {
        if (packet instanceof Message) {
            Message message = (Message)packet;
            // The sender must match exactly. For service name example.com it must be
            // jemessage.example.com, with no resource.
            if (message.getTo().equals(this.chatManager.mConnection.getUser())&& 
                    message.getFrom().equals("jemessage"+"."+this.chatManager.mConnection.getServiceName())) {
                if (message.getExtension("received", "urn:xmpp:receipts") != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
