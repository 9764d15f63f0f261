/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.pubsub.a.a of the modified Smack
 * 3.x fork the app was written against: the pubsub#event extension provider (3.2.1's EventProvider),
 * returning the fork's event element org.jivesoftware.smackx.pubsub.b.
 */
package org.jivesoftware.smackx.pubsub.a;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.pubsub.EventElementType;
import org.jivesoftware.smackx.pubsub.NodeExtension;
import org.jivesoftware.smackx.pubsub.b;
import org.jivesoftware.smackx.pubsub.provider.EventProvider;

import java.util.List;
import java.util.Map;

public class a extends EventProvider {

    @Override
    protected PacketExtension createReturnExtension(String currentElement, String currentNamespace,
            Map<String, String> attributeMap, List<? extends PacketExtension> content) {
        return new b(EventElementType.valueOf(content.get(0).getElementName()), (NodeExtension) content.get(0));
    }
}
