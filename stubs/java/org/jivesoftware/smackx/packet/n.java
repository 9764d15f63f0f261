/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.packet.n of the modified Smack
 * 3.x fork the app was written against: the offline message request of XEP-0013 (3.2.1's
 * OfflineMessageRequest); a(purge) = setPurge.
 */
package org.jivesoftware.smackx.packet;

public class n extends OfflineMessageRequest {

    public void a(boolean purge) {
        setPurge(purge);
    }
}
