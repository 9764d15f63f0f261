/*
 * Parses a queryVersion reply into a VersionQueryIQ, in document order. It stores the text of
 * version, downloadURL and extControl as version, URL and description, and adds the text of each
 * item as a feature. It returns as soon as queryVersion closes, or when the document ends.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.JeLog;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Version查询返回信息处理
 */

public class VersionIQProvider implements IQProvider
{

    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        VersionQueryIQ queryIq = new VersionQueryIQ();
        // Starts from the current event, so a queryVersion start tag the parser is already on is
        // seen. That tag needs no action.
        int eventType = parser.getEventType ( );
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("queryVersion")) {

                } else if (parser.getName().equals("version")) {
                    // Steps into the element's content. Only a TEXT event is stored, so an empty
                    // element leaves the field unchanged. The same step-then-check applies to each
                    // element below.
                    eventType = parser.next();

                    if (eventType == XmlPullParser.TEXT) {
                        queryIq.setVersion(parser.getText());
                        JeLog.d("VersionExtensionProvider","version: " +parser.getText());
                    }
                } else if (parser.getName().equals("downloadURL")) {
                    eventType = parser.next();

                    if (eventType == XmlPullParser.TEXT) {
                        queryIq.setUrl(parser.getText());
                        JeLog.d("VersionExtensionProvider","downloadURL: " +parser.getText());
                    }
                } else if (parser.getName().equals("extControl")) {
                    eventType = parser.next();

                    if (eventType == XmlPullParser.TEXT) {
                        // The extControl text is stored as the description.
                        queryIq.setDescription(parser.getText());
                    }
                } else if (parser.getName().equals("item")) {
                    eventType = parser.next();

                    if (eventType == XmlPullParser.TEXT) {
                        // Each item adds one feature, so duplicates are kept and their order
                        // follows the reply.
                        queryIq.addFeature(parser.getText());
                    }
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                // Returning here stops on queryVersion's end tag, without reading past the query.
                if (parser.getName().equals("queryVersion")) {
                    return queryIq;
                }
            }

            eventType = parser.next();
        }
        while (eventType != XmlPullParser.END_DOCUMENT);

        return queryIq;
    }
}
