/*
 * Parses an incoming message-state jeEvent into a ProcessedStateEvent by walking the pull parser
 * until the jeEvent end tag. A processed child sets the chat id, a request child turns requested
 * on, and isShowInRecent text sets showInRecent. Any other element is passed over.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProcessedStateEventProvider implements PacketExtensionProvider {

	private static final String TAG = ProcessedStateEventProvider.class.getSimpleName();

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
		ProcessedStateEvent processedStateEvent = new ProcessedStateEvent();
		Map<String, String> roomExtensionAttributes = new HashMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			roomExtensionAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}

		// Advancing once moves off the jeEvent start tag, so the loop sees only children and the
		// closing tag.
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("processed")) {
					// A non-empty with attribute takes priority over messageId. Each processed
					// child overwrites chatId, so the last one wins: <processed
					// with="a"/><processed messageId="m"/> leaves chatId "m".
					String with = parser.getAttributeValue("", "with");
					if(!TextUtils.isEmpty(with))
						processedStateEvent.setChatId(with);
					else
						processedStateEvent.setChatId(parser.getAttributeValue("", "messageId"));	
				} else if(parser.getName().equals("request")){
					processedStateEvent.setRequested(true);
				}else if(parser.getName().equals("isShowInRecent")) {
					// Boolean.valueOf gives true only for "true", ignoring case. Any other text,
					// including an empty body, sets showInRecent to false.
					processedStateEvent.setShowInRecent(Boolean.valueOf(parser.nextText()));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Returns at the first jeEvent end tag. If the document ends before that, the loop
				// stops and the partly filled event is returned.
				if (parser.getName().equals("jeEvent")) {
					return processedStateEvent;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

		return processedStateEvent;
	}
}
