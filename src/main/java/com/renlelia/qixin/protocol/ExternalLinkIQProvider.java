/*
 * Turns an IQ reply holding either an externalLink or an externalLinkCMS element into the matching
 * IQ object. parseIQ walks parser events until it meets one of those start tags, then hands the
 * parser to a helper that reads the url text until that element closes. The result is an
 * ExternalLinkIQ for externalLink and a PublicAccountNewsIQ for externalLinkCMS. If jeExtension
 * closes or the document ends first, the result is an ExternalLinkIQ with no url.
 */
package com.renlelia.qixin.protocol;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExternalLinkIQProvider implements IQProvider {

    private final static String TAG = ExternalLinkIQProvider.class
            .getSimpleName();

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
        ExternalLinkIQ iqExt = new ExternalLinkIQ();
        PublicAccountNewsIQ pubIqExt = new PublicAccountNewsIQ();
        IQ iq;
        // Starts from the current event instead of advancing, so a start tag the parser already
        // sits on is examined.
        int eventType = parser.getEventType();
        // 0 means neither element was found, 1 externalLink, 2 externalLinkCMS.
        int linkType = 0;

        do {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("externalLink")) {
                    linkType = 1;
                    parseExternalLink(parser, iqExt);
                    // Scanning stops once the helper returns, leaving the parser on the link
                    // element's end tag.
                    break;
                } else if (name.equals("externalLinkCMS")) {
                    linkType = 2;
                    parseExternalLinkCms(parser, pubIqExt);
                    break;
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("jeExtension")) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);

        if (linkType == 1) {
            iq = iqExt;
        } else if (linkType == 2) {
            iq = pubIqExt;
        } else {
            iq = iqExt;
        }
        return iq;
    }

    public void parseExternalLink(XmlPullParser parser, ExternalLinkIQ iqExt)
            throws IOException, XmlPullParserException {
        // Advances past the externalLink start tag first; only url children are read, other
        // children are stepped over, and the loop returns on the externalLink end tag.
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("url")) {
                    String url = parser.nextText();
                    iqExt.setUrl(url);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("externalLink")) {
                    return;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    public void parseExternalLinkCms(XmlPullParser parser, PublicAccountNewsIQ pubIqExt)
            throws IOException, XmlPullParserException {
        // Same walk as parseExternalLink, but it ends at the externalLinkCMS end tag and stores
        // the url on the news IQ.
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("url")) {
                    String url = parser.nextText();
                    pubIqExt.setUrl(url);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("externalLinkCMS")) {
                    return;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }
}
