/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.pubsub.a.b of the modified Smack
 * 3.x fork the app was written against: the pubsub item extension provider (3.2.1's ItemProvider),
 * returning the fork's item org.jivesoftware.smackx.pubsub.c with its payload, if any, parsed by
 * the provider registered for the payload element.
 */
package org.jivesoftware.smackx.pubsub.a;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.pubsub.c;
import org.jivesoftware.smackx.pubsub.provider.ItemProvider;
import org.xmlpull.v1.XmlPullParser;

public class b extends ItemProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        String id = parser.getAttributeValue(null, "id");
        String node = parser.getAttributeValue(null, "node");
        int depth = parser.getDepth();
        PacketExtension payload = null;
        while (true) {
            int tag = parser.next();
            if (tag == XmlPullParser.START_TAG) {
                PacketExtension ext = PacketParserUtils.parsePacketExtension(parser.getName(),
                        parser.getNamespace(), parser);
                if (payload == null) {
                    payload = ext;
                }
            } else if (tag == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            } else if (tag == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return new c(id, node, payload);
    }
}
