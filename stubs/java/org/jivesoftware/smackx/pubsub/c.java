/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.pubsub.c of the modified Smack
 * 3.x fork the app was written against: a pubsub item (3.2.1's Item / PayloadItem) with its
 * payload extension, which may be null.
 */
package org.jivesoftware.smackx.pubsub;

import org.jivesoftware.smack.packet.PacketExtension;

public class c extends Item {

    private final PacketExtension payload;

    public c() {
        this(null, null, null);
    }

    public c(String itemId) {
        this(itemId, null, null);
    }

    public c(String itemId, String nodeId, PacketExtension payload) {
        super(itemId, nodeId);
        this.payload = payload;
    }

    /** The item's payload, e.g. the avatar metadata or data extension; null for none. */
    public PacketExtension getPayload() {
        return payload;
    }

    @Override
    public String toXML() {
        if (payload == null) {
            return super.toXML();
        }
        StringBuilder builder = new StringBuilder("<item");
        if (getId() != null) {
            builder.append(" id='").append(getId()).append("'");
        }
        if (getNode() != null) {
            builder.append(" node='").append(getNode()).append("'");
        }
        builder.append(">").append(payload.toXML()).append("</item>");
        return builder.toString();
    }
}
