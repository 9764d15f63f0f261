/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.pubsub.d of the modified Smack
 * 3.x fork the app was written against: a pubsub leaf node (3.2.1's LeafNode, whose constructor is
 * package-private there); a(to) = setTo, the service the node lives on (null: the own account, PEP).
 */
package org.jivesoftware.smackx.pubsub;

import org.jivesoftware.smack.Connection;

public class d extends LeafNode {

    public d(Connection connection, String nodeId) {
        super(connection, nodeId);
    }

    public void a(String to) {
        setTo(to);
    }
}
