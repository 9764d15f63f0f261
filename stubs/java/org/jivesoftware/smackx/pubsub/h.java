/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.pubsub.h of the modified Smack
 * 3.x fork the app was written against: the pubsub manager (3.2.1's PubSubManager, which is final
 * and keeps its connection and service private), open for subclassing with its connection in a
 * and its pubsub service address in b. Work on nodes is handed on to a 3.2.1 PubSubManager.
 */
package org.jivesoftware.smackx.pubsub;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;

public class h {

    /** The connection. */
    protected Connection a;
    /** The pubsub service; null for the own account (PEP). */
    protected String b;

    /** A manager for the own account's nodes (PEP): stanzas go to no explicit address. */
    public h(Connection connection) {
        this(connection, null);
    }

    public h(Connection connection, String toAddress) {
        a = connection;
        b = toAddress;
    }

    private PubSubManager manager() {
        return b == null ? new PubSubManager(a, null) : new PubSubManager(a, b);
    }

    public Node getNode(String id) throws XMPPException {
        return manager().getNode(id);
    }

    public void deleteNode(String id) throws XMPPException {
        manager().deleteNode(id);
    }
}
