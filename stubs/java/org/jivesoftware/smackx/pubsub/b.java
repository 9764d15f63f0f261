/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.pubsub.b of the modified Smack
 * 3.x fork the app was written against: the pubsub event element (3.2.1's EventElement);
 * a() = getEventType, b() = getEvent.
 */
package org.jivesoftware.smackx.pubsub;

public class b extends EventElement {

    public b(EventElementType eventType, NodeExtension eventExt) {
        super(eventType, eventExt);
    }

    public EventElementType a() {
        return getEventType();
    }

    public NodeExtension b() {
        return getEvent();
    }
}
