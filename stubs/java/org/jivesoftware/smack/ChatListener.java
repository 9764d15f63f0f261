/*
 * Stand-in for org.jivesoftware.smack.ChatListener of the modified Smack 3.x fork the app was
 * written against (3.2.1 has ChatManagerListener instead). Told of every chat the ChatManager
 * creates.
 */
package org.jivesoftware.smack;

public interface ChatListener {

    /**
     * @param chat the new chat
     * @param createdLocally true when this client created it, false when an incoming message did
     */
    void chatCreated(Chat chat, boolean createdLocally);
}
