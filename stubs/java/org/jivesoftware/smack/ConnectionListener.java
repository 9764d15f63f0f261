/*
 * Stand-in for org.jivesoftware.smack.ConnectionListener of the modified Smack 3.x fork the app was
 * written against (replaces the 3.2.1 interface). The fork reports reconnection countdowns as
 * reconnectingIn(seconds, attempt). It is a default method so that the served 3.2.1 classes that
 * implement this interface without it keep working.
 */
package org.jivesoftware.smack;

public interface ConnectionListener {

    /** The connection was closed normally (disconnect). */
    void connectionClosed();

    /** The connection was closed by a stream error, the server or a network error. */
    void connectionClosedOnError(Exception e);

    /** The next reconnection attempt starts in the given seconds; attempt counts from 1. */
    default void reconnectingIn(int seconds, int attempt) {
    }

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
