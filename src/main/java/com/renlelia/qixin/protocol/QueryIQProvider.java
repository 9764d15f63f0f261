/*
 * Parses a jeExtension IQ payload that holds either queryTopContact or queryVersion. parseIQ fills
 * the IQ that matches the first of these elements it finds and returns that IQ. It returns null if
 * neither element appears before the closing jeExtension tag or the end of the document.
 */
package com.renlelia.qixin.protocol;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryIQProvider implements IQProvider {

	private static final String TAG = QueryIQProvider.class
			.getSimpleName();
	
	/**
	 * 0 means nothing was parsed, 111 means top contacts and 222 means version. The value is reset
	 * to 0 before parseIQ returns, so each call starts clean.
	 */
	private int parsedType = 0;
	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		
		// Both IQs are built up front, but only the one whose element was found is returned.
		QueryTopContactIQ topContactsQueryIQ = new QueryTopContactIQ();
		IQ iq = topContactsQueryIQ;
		
		QueryVersionIQ versionQueryIQ = new QueryVersionIQ();
		
		int eventType = parser.getEventType();
		
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("queryTopContact")) {
					parseQueryTopContact(parser, topContactsQueryIQ);
					parsedType = 111;
					// The loop stops at the first recognized element, so a later queryVersion in
					// the same payload is ignored.
					break;
				}
				if (parser.getName().equals("queryVersion")) {
					parseQueryVersion(parser, versionQueryIQ);
					parsedType = 222;
					break;
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("jeExtension")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		
		if(parsedType == 111) {
			iq = topContactsQueryIQ;
			parsedType = 0;
		} else if(parsedType == 222) {
			iq = versionQueryIQ;
			parsedType = 0;
		} else {
			iq = null;
			parsedType = 0;
		}
		
		return iq;
	}
	
	/**
	 * Collects the jid attribute of every topContact and topChatRoom element, in order, until the
	 * closing queryTopContact tag. An element without a jid adds null.
	 */
	public void parseQueryTopContact(XmlPullParser parser, QueryTopContactIQ topContactsQueryIQ) throws IOException,
	XmlPullParserException {
		
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("topContact") || parser.getName().equals("topChatRoom")) {
					topContactsQueryIQ.addContact(parser.getAttributeValue("", "jid"));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("queryTopContact")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
	public void parseQueryVersion(XmlPullParser parser, QueryVersionIQ versionQueryIQ) throws IOException,
	XmlPullParserException {
		
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("version")) {
					// If there are several version elements, the text of the last one is kept.
					versionQueryIQ.setVersion(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("queryVersion")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
}
