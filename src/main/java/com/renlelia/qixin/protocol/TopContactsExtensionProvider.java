/*
 * Parses a jeEvent extension that reports top contacts being added or removed. The first
 * addTopContacts or deleteTopContacts child decides the result: a TopContactEventExtension or a
 * ContactEventExtension filled with the jid attributes of topContact and topChatRoom elements. It
 * returns null if neither child appears.
 */
package com.renlelia.qixin.protocol;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopContactsExtensionProvider implements PacketExtensionProvider {

	private static final String TAG = TopContactsExtensionProvider.class
			.getSimpleName();
	
	/**
	 * 0 means nothing was parsed, 11 means add and 22 means delete. The value is reset to 0 after
	 * a match, so the next call starts clean.
	 */
	private int parsedType = 0;
	
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		
		TopContactEventExtension addTopContactsEvent = new TopContactEventExtension();
		ContactEventExtension deleteTopContactsEvent = new ContactEventExtension();
		
		Map<String, String> attributes = new HashMap<String, String>();

		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		
		// Advances before the first check, so the event the parser is on at entry is not examined
		// by the loop.
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("addTopContacts")) {
					parseAddContacts(parser, addTopContactsEvent);
					parsedType = 11;
					// parseAddContacts reads on to the closing jeEvent tag, so the parser ends on
					// the extension's end tag.
					break;
				}
				else if (parser.getName().equals("deleteTopContacts")) {
					parseDeleteContacts(parser, deleteTopContactsEvent);
					parsedType = 22;
					break;
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("jeEvent")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		
		PacketExtension packetExtension = null;
		if (parsedType == 11) {
			packetExtension = addTopContactsEvent;
			parsedType = 0;
		} else if (parsedType == 22) {
			packetExtension = deleteTopContactsEvent;
			parsedType = 0;
		}
		
		return packetExtension;
	}
	
	/**
	 * Reads up to the closing jeEvent tag rather than the closing addTopContacts tag, so
	 * topContact or topChatRoom elements that follow addTopContacts inside the same jeEvent are
	 * added too. A missing jid attribute adds null.
	 */
	private void parseAddContacts(XmlPullParser parser, TopContactEventExtension addTopContactsEvent) throws IOException, XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if(parser.getName().equals("topContact") || parser.getName().equals("topChatRoom")){
					addTopContactsEvent.addTopContactJid(parser.getAttributeValue("", "jid"));
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("jeEvent")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
	/**
	 * Mirrors parseAddContacts, but adds each jid to the delete extension. It also reads up to the
	 * closing jeEvent tag.
	 */
	private void parseDeleteContacts(XmlPullParser parser, ContactEventExtension deleteTopContactsEvent) throws IOException, XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if(parser.getName().equals("topContact") || parser.getName().equals("topChatRoom")){
					deleteTopContactsEvent.addContactJid(parser.getAttributeValue("", "jid"));
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("jeEvent")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

}
