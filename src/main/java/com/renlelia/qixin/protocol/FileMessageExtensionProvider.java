/*
 * Turns a file-message element back into a FileMessageExtension by reading the same children that
 * FileMessageExtension.toXML writes. The parser arrives on the opening tag. Each recognised child
 * start tag is followed by one more next() call, and its text, if present, is converted and stored
 * through the matching setter. Missing children keep the extension's defaults, such as -1 for the
 * lengths and sizes and an empty addr.
 */
package com.renlelia.qixin.protocol;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: FileMessageExtensionProvider
 */
public class FileMessageExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
        FileMessageExtension messageExtension = new FileMessageExtension();
        // The root's name is captured first so the loop can stop at its end tag, whatever the
        // element is called.
        String root = parser.getName();
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }

        do {
            if (parser.next() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("id")) {
                    // An empty child element gives END_TAG here instead of TEXT, so the setter is
                    // skipped and the field keeps its default.
                    if (parser.next() == XmlPullParser.TEXT) {
                        messageExtension.setId(parser.getText());
                    }
                } else if (parser.getName().equals("name")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        messageExtension.setName(parser.getText());
                    }
                } else if (parser.getName().equals("mimeType")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // A non-numeric text makes Integer.valueOf throw NumberFormatException out
                        // of parseExtension. For example, a text of 666 is stored as 1, which
                        // toXML then treats as the case that writes isHighQuality, width and
                        // height.
                        int type = Integer.valueOf(parser.getText());
                        // legacy type codes
                        if (type == 666) {
                            type = 1;
                        } else if (type == 777) {
                            type = 2;
                        }
                        messageExtension.setMimeType(type);
                    }
                } else if (parser.getName().equals("addr")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        messageExtension.setAddr(parser.getText());
                    }
                } else if (parser.getName().equals("smallAddr")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        messageExtension.setSmallAddr(parser.getText());
                    }
                } else if (parser.getName().equals("voiceLength")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // Parsed as an int and then widened, so a value above Integer.MAX_VALUE
                        // throws NumberFormatException even though the field is a long.
                        int length = Integer.valueOf(parser.getText());
                        messageExtension.setVoiceLength(length);
                    }
                } else if (parser.getName().equals("fileLength")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        long length = Long.parseLong(parser.getText());
                        messageExtension.setFileLength(length);
                    }
                } else if (parser.getName().equals("isHighQuality")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // text gives false.
                        messageExtension.setHighQuality(Boolean.valueOf(parser.getText()));
                    }
                } else if (parser.getName().equals("width")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        messageExtension.setWidth(Integer.valueOf(parser.getText()));
                    }
                } else if (parser.getName().equals("height")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        messageExtension.setHeight(Integer.valueOf(parser.getText()));
                    }
                }
            }
            // TEXT events have a null name, so only a tag named like the root ends the loop. The
            // root's own start tag was consumed before the loop, so this is normally its end tag.
            if (root.equals(parser.getName())) {
                break;
            }
        } while (true);
        return messageExtension;
    }
}
