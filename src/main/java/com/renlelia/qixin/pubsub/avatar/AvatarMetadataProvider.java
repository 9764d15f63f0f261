package com.renlelia.qixin.pubsub.avatar;

import com.renlelia.qixin.extension.avatar.AvatarInfo;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses metadata in urn:xmpp:avatar:metadata, the payload of the avatar metadata PEP node, into
 * an AvatarMetadataExtension with one AvatarInfo per info element.
 */
public class AvatarMetadataProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        AvatarMetadataExtension metadata = new AvatarMetadataExtension();
        // Starts on the metadata start tag and ends on its end tag.
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("info")) {
                    AvatarInfo info = new AvatarInfo(parser.getAttributeValue("", "id"),
                            toInt(parser.getAttributeValue("", "bytes")),
                            parser.getAttributeValue("", "type"));
                    info.setWidth(toInt(parser.getAttributeValue("", "width")));
                    info.setHeight(toInt(parser.getAttributeValue("", "height")));
                    info.setUrl(parser.getAttributeValue("", "url"));
                    metadata.addInfo(info);
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("metadata")) {
                break;
            }
            eventType = parser.next();
        }
        return metadata;
    }

    /**
     * A missing or non-numeric value gives 0.
     */
    private static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
