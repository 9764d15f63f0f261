/*
 * Builds a SipAccountIQ from a reply by copying the attributes of its first accountitem element
 * into the IQ. The scan stops at the first accountitem, at the first end tag of any name, or at
 * the document's end. In the last two cases the IQ is returned with none of those fields set.
 */
package com.renlelia.qixin.protocol;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: SipAccountIQProvider
 * @Description: 返回sip账号信息
 */
public class SipAccountIQProvider implements IQProvider {


    /* (non-Javadoc)
     * @see org.jivesoftware.smack.provider.IQProvider#parseIQ(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
        SipAccountIQ sipAccountIQ = new SipAccountIQ();

        // Starts from the current event, so the start tag the parser already sits on is checked
        // before any next().
        int eventType = parser.getEventType();
        do
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                if(parser.getName().equals("accountitem"))
                {
                    sipAccountIQ.setType(parser.getAttributeValue(null, "type"));
                    sipAccountIQ.setPort(parser.getAttributeValue(null, "port"));
                    sipAccountIQ.setServer(parser.getAttributeValue(null, "server"));
                    sipAccountIQ.setUsername(parser.getAttributeValue(null, "username"));
                    sipAccountIQ.setPassword(parser.getAttributeValue(null, "password"));

                    return sipAccountIQ;
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                break;
            }
            eventType = parser.next();
        }
        while(eventType != XmlPullParser.END_DOCUMENT);

        return sipAccountIQ;
    }

}
