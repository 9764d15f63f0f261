/*
 * Stand-in for org.jivesoftware.smack.Chat of the modified Smack 3.x fork the app was written
 * against (replaces the 3.2.1 class): a conversation with one participant, delivering to the fork's
 * MessageListener (processMessage with a notify flag, sending/sent and rich-message callbacks).
 */
package org.jivesoftware.smack;

import com.renlelia.qixin.protocol.ChatExtension;

import org.jivesoftware.smack.packet.Message;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Chat {

    private final ChatManager chatManager;
    private final String threadID;
    private final String participant;
    private final Set<MessageListener> listeners = new CopyOnWriteArraySet<MessageListener>();

    Chat(ChatManager chatManager, String participant, String threadID) {
        this.chatManager = chatManager;
        this.participant = participant;
        this.threadID = threadID;
    }

    public String getThreadID() {
        return threadID;
    }

    public String getParticipant() {
        return participant;
    }

    /** Sends a chat message with the given body to the participant. */
    public void sendMessage(String text) throws XMPPException {
        Message message = new Message(participant, Message.Type.chat);
        message.setThread(threadID);
        message.setBody(text);
        sendMessage(message);
    }

    /** Sends the message to the participant, with this chat's thread and type chat. */
    public void sendMessage(Message message) throws XMPPException {
        message.setTo(participant);
        message.setType(Message.Type.chat);
        message.setThread(threadID);
        try {
            chatManager.sendMessage(this, message);
        } catch (IllegalStateException e) {
            throw new XMPPException("Message not sent: " + e.getMessage(), e);
        }
    }

    public PacketCollector createCollector() {
        return chatManager.createPacketCollector(this);
    }

    public void addMessageListener(MessageListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public Collection<MessageListener> getListeners() {
        return Collections.unmodifiableCollection(listeners);
    }

    /** Hands an incoming message to the listeners. */
    void deliver(Message message, boolean notifyListeners) {
        // Keeps the thread id in step with the participant's.
        message.setThread(threadID);
        for (MessageListener listener : listeners) {
            listener.processMessage(this, message, notifyListeners);
        }
    }

    void deliverRich(Message message, ChatExtension chatExtension, boolean notifyListeners) {
        for (MessageListener listener : listeners) {
            listener.processRichMessage(this, message, chatExtension, notifyListeners);
        }
    }

    void fireSending(Message message) {
        for (MessageListener listener : listeners) {
            listener.processSendingMessage(this, message);
        }
    }

    void fireSent(Message message) {
        for (MessageListener listener : listeners) {
            listener.processSentMessage(this, message);
        }
    }

    @Override
    public String toString() {
        return "Chat [(participant=" + participant + "), (thread=" + threadID + ")]";
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + threadID.hashCode();
        hash = hash * 31 + participant.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Chat
                && threadID.equals(((Chat) obj).getThreadID())
                && participant.equals(((Chat) obj).getParticipant());
    }
}
