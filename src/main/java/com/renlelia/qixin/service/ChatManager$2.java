/*
 * Handles the delivery receipts that the ChatManager$1 filter lets through. It reads the receipt
 * id and finds the queued outgoing message stored under that key in the owning manager's send
 * queue. Holding the queue lock, it marks that message ACKED, writes the state through
 * updateMessage and tells remote listeners. Only then does it wake the message thread, so the next
 * queue pass drops the acknowledged entry.
 */
package com.renlelia.qixin.service;

import com.renlelia.qixin.protocol.MessageStateExtension;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

class ChatManager$2 implements PacketListener {
    
    final ChatManager chatManager;

    ChatManager$2(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public void processPacket(Packet packet) {
         if (packet instanceof Message) {
            Message message = (Message)packet;
            MessageStateExtension received = (MessageStateExtension)
                    message.getExtension("received", "urn:xmpp:receipts");
            // receive ack
            if (received !=  null) {
                String recId = received.getId();
                
                // check if exists in queue
                synchronized(this.chatManager.mMessageMap) {
                    // Lookup, state change and notification stay inside the queue lock, so a queue
                    // pass cannot time out or remove this entry halfway through.
                    TextMessage queuedMessage = this.chatManager.mMessageMap.get(recId);
                    // A receipt for an id no longer queued, for example one already timed out or
                    // deleted, is dropped, and the message thread is not woken.
                    if (queuedMessage == null) {
                        return;
                    }
                    
                    // update status
                    queuedMessage.setSendState(TextMessage.ACKED);
                    
                    // update db
                    this.chatManager.updateMessage(queuedMessage);
                    
                    // notification
                    this.chatManager.fireAckedListeners(queuedMessage);
                    
                    JeLog.d(ChatManager.TAG, "Recv ACK, notify finished, recId:" + recId
                            + ", body:" + queuedMessage.getBody());
                }
                // wake message queue
                this.chatManager.mChatMgrAdapter.wakeMsgThread();               
            } else {
                // Reached only for a Message without the receipt element, which the filter should
                // have kept out; the stanza is logged and nothing else changes.
                JeLog.d(ChatManager.TAG, "Please check filter error, xml: "
                        +packet.toXML());
            }       
         }
    }
}
