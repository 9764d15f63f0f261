package com.renlelia.qixin.pubsub.avatar;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses data in urn:xmpp:avatar:data, the payload of the avatar data PEP node: the element's
 * text is the Base64 image.
 */
public class AvatarDataProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        // nextText leaves the parser on the data end tag.
        return new AvatarDataExtension(parser.nextText());
    }
}
