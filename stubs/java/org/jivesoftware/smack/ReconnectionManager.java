/*
 * Stand-in for org.jivesoftware.smack.ReconnectionManager of the modified Smack 3.x fork the app
 * was written against (replaces the 3.2.1 class). One manager for the app's connection, made when
 * that connection first connects (getInstance() is null before). After a connection closed on
 * error it reconnects in a background thread, counting down through
 * ConnectionListener.reconnectingIn(seconds, attempt); connect() logs the same user in again and
 * reports reconnectionSuccessful, a failed attempt reports reconnectionFailed. No reconnection after
 * disconnect, nor after the stream errors that end the session for good (conflict, not-authorized,
 * policy-violation), nor when the login is refused.
 */
package org.jivesoftware.smack;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.packet.StreamError;

public class ReconnectionManager implements ConnectionListener {

    private static final String TAG = "ReconnectionManager";

    private static volatile ReconnectionManager instance;

    static {
        Connection.addConnectionCreationListener(new ConnectionCreationListener() {
            public void connectionCreated(Connection connection) {
                if (connection instanceof XMPPConnection) {
                    ReconnectionManager manager = new ReconnectionManager((XMPPConnection) connection);
                    connection.addConnectionListener(manager);
                    ReconnectionManager old = instance;
                    instance = manager;
                    if (old != null && old.connection != connection) {
                        old.done = true;
                        old.connection.removeConnectionListener(old);
                    }
                }
            }
        });
    }

    private final XMPPConnection connection;
    private volatile Thread reconnectionThread;
    private volatile boolean done = false;
    /** Seconds left before the current attempt; set to 0 to try at once. */
    private volatile int remainingSeconds = 0;
    private int attempts = 0;

    private ReconnectionManager(XMPPConnection connection) {
        this.connection = connection;
    }

    /** The manager of the app's connection, or null while it has never connected. */
    public static ReconnectionManager getInstance() {
        return instance;
    }

    public static ReconnectionManager getInstance(Context context) {
        return instance;
    }

    public Thread getReconnectThread() {
        return reconnectionThread;
    }

    public boolean isThreadAlive() {
        Thread thread = reconnectionThread;
        return thread != null && thread.isAlive();
    }

    private boolean isReconnectionAllowed() {
        return !done && !connection.isConnected() && connection.reconnectionAllowed();
    }

    /** Seconds to wait before the given attempt (1 = first). */
    private int timeDelay(int attempt) {
        if (attempt > 8) {
            return 60;
        }
        if (attempt > 3) {
            return 20;
        }
        return 5;
    }

    /** Starts the reconnection thread unless one is running. */
    public synchronized void reconnect() {
        if (isThreadAlive() || !isReconnectionAllowed()) {
            return;
        }
        Thread thread = new Thread("Smack Reconnection Manager") {
            public void run() {
                attempts = 0;
                while (isReconnectionAllowed() && reconnectionThread == this) {
                    attempts++;
                    remainingSeconds = timeDelay(attempts);
                    while (isReconnectionAllowed() && remainingSeconds > 0) {
                        notifyAttemptToReconnectIn(remainingSeconds, attempts);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // reconnectImmediately: go on at once
                        }
                        if (remainingSeconds > 0) {
                            remainingSeconds--;
                        }
                    }
                    if (!isReconnectionAllowed()) {
                        break;
                    }
                    notifyAttemptToReconnectIn(0, attempts);
                    try {
                        connection.connect();
                    } catch (XMPPException e) {
                        notifyReconnectionFailed(e);
                        if (e.getXMPPError() != null && e.getXMPPError().getCode() == 401) {
                            // the server refuses this login: the app has to log in anew
                            done = true;
                        }
                    } catch (RuntimeException e) {
                        notifyReconnectionFailed(e);
                    }
                }
                if (reconnectionThread == this) {
                    reconnectionThread = null;
                }
            }
        };
        thread.setDaemon(true);
        reconnectionThread = thread;
        thread.start();
    }

    /** Cuts the current wait short (network came back), starting the thread if needed. */
    public void reconnectImmediately() {
        remainingSeconds = 0;
        Thread thread = reconnectionThread;
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        } else {
            reconnect();
        }
    }

    protected void notifyReconnectionFailed(Exception exception) {
        if (isReconnectionAllowed()) {
            for (ConnectionListener listener : connection.listeners()) {
                if (listener != this) {
                    listener.reconnectionFailed(exception);
                }
            }
        }
    }

    protected void notifyAttemptToReconnectIn(int seconds, int attempt) {
        if (isReconnectionAllowed()) {
            for (ConnectionListener listener : connection.listeners()) {
                if (listener != this) {
                    listener.reconnectingIn(seconds, attempt);
                }
            }
        }
    }

    public void connectionClosed() {
        done = true;
    }

    public void connectionClosedOnError(Exception e) {
        done = false;
        if (e instanceof XMPPException) {
            StreamError error = ((XMPPException) e).getStreamError();
            if (error != null) {
                String reason = error.getCode();
                if ("conflict".equals(reason) || "not-authorized".equals(reason)
                        || "policy-violation".equals(reason)) {
                    done = true;
                    return;
                }
            }
        }
        if (isReconnectionAllowed()) {
            reconnect();
        }
    }

    public void reconnectingIn(int seconds, int attempt) {
    }

    public void reconnectionFailed(Exception e) {
    }

    public void reconnectionSuccessful() {
        Log.d(TAG, "reconnected after " + attempts + " attempt(s)");
    }
}
