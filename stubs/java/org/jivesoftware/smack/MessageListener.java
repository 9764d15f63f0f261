/*
 * Stand-in for org.jivesoftware.smack.MessageListener of the modified Smack 3.x fork the app was
 * written against (replaces the 3.2.1 interface). Besides incoming messages it hears each message
 * before it is sent and once it is queued for writing, and rich messages whose ChatExtension the
 * app has already parsed (ChatManager.handleIncommingMessage).
 */
package org.jivesoftware.smack;

import com.renlelia.qixin.protocol.ChatExtension;

import org.jivesoftware.smack.packet.Message;

public interface MessageListener {

    /**
     * @param notifyListeners true for a message that arrives live, false for one handed in again
     *                        (history), which should not raise notifications
     */
    void processMessage(Chat chat, Message message, boolean notifyListeners);

    /** The message is about to be sent. */
    default void processSendingMessage(Chat chat, Message message) {
    }

    /** The message was queued for writing to the server (told on the sending thread). */
    default void processSentMessage(Chat chat, Message message) {
    }

    default void processRichMessage(Chat chat, Message message, ChatExtension chatExtension,
            boolean notifyListeners) {
    }
}
