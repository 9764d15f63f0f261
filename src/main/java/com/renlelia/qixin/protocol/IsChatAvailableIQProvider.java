/*
 * Turns an isChatAvailable reply into an IsChatAvailableIQ. parseIQ scans forward from the current
 * event until it finds the isChatAvailable start tag. It then hands off to parseIsChatAvailable,
 * which records the owner JID from any withUser or withChatRoom child and returns at the closing
 * isChatAvailable tag. If a closing jeExtension or the end of the document comes first, the IQ is
 * returned with no owner JID set.
 */
package com.renlelia.qixin.protocol;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IsChatAvailableIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        IsChatAvailableIQ isChatAvailableIq = new IsChatAvailableIQ();
        int eventType = parser.getEventType();

        do {
            if (eventType == XmlPullParser.START_TAG) {
                // Returns right after the nested parse, which leaves the parser on the
                // isChatAvailable end tag.
                if (parser.getName().equals("isChatAvailable")) {
                    parseIsChatAvailable(parser, isChatAvailableIq);
                    return isChatAvailableIq;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("jeExtension")) {
                    return isChatAvailableIq;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
        return isChatAvailableIq;
    }

    public void parseIsChatAvailable(XmlPullParser parser,
            IsChatAvailableIQ isChatAvailableIq) throws IOException,
            XmlPullParserException {
        // Moves past the isChatAvailable start tag before the loop so that tag is not examined
        // again. If several matching children appear, the last one's value wins.
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("withUser")|| parser.getName().equals("withChatRoom")) {
                    // the value is taken from the element's second attribute
                    isChatAvailableIq.setOwnerJid(parser.getAttributeValue(1));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("isChatAvailable")) {
                    return;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

}
