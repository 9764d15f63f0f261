/*
 * Parses jeExtension replies into a presence listing, a subscription result or a vCard version
 * map. parseIQ scans forward until it meets getPresences, subscribe or subscribeVCard and hands
 * the parser to the matching helper. Each helper consumes events up to its own closing tag. The
 * two presence helpers fold every user entry into a per-bare-JID bit mask and store the finished
 * map on the IQ at that closing tag.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.utils.PresenceModeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 在线状态get/subscribe/subscribeVCard
 */
public class PresenceIQProvider implements IQProvider {
	
	/**
	 * Dispatches on the first child of jeExtension. parsedKind records which one was parsed, and
	 * null is returned if none matched.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		GetPresencesIQ getPresencesIQ = null;
		SubscribeIQ subscribeIQ = null;
		SubscribeVCardIQ subscribeVCardIQ = null;

		int parsedKind = -1;
		
		// Starts from the parser's current event rather than calling next, so a start tag the
		// parser already sits on is still examined.
		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("getPresences")) {
					getPresencesIQ = new GetPresencesIQ();
					parsePresences(parser, getPresencesIQ);
					parsedKind = 0;
				}else if (parser.getName().equals("subscribe")) {
					subscribeIQ = new SubscribeIQ();
					parseSubscribe(parser, subscribeIQ);
					parsedKind = 1;
				}else if(parser.getName().equals("subscribeVCard")){
					subscribeVCardIQ = new SubscribeVCardIQ();
					parseSubscribeVCard(parser, subscribeVCardIQ);
					parsedKind = 2;
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Stops at the end of jeExtension and leaves the parser on that tag; otherwise
				// only END_DOCUMENT ends the loop.
				if (parser.getName().equals("jeExtension")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

		switch (parsedKind) {
		case 0:

			return getPresencesIQ;
		case 1:
			return subscribeIQ;
		case 2:
			return subscribeVCardIQ;
		default:
			return null;
		}
		
 
	}

	public void parsePresences(XmlPullParser parser,
			GetPresencesIQ getPresencesIQ) throws IOException,
			XmlPullParserException {
		int eventType = parser.next();

		Map<String, Integer> map = new HashMap<String, Integer>();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("user")) {
					String jid = parser.getAttributeValue(null, "jid");
					String show = parser.getAttributeValue(null, "show");
					if (show.equals("")) {
						show = "chat";
					}
					
					// 先取出bare jid
					String bareJid = StringUtils.parseBareAddress(jid);
					
					// 根据bare jid从map中取出之前保存的key
					int key = 0;
					// Several resources of one user share a single bare-JID entry, so the mask
					// saved from earlier user elements is loaded and extended.
					if(map.get(bareJid)!=null){
						key = map.get(bareJid);
					}
					
					// 按照PresenceType的顺序区分key，0代表未上线；1代表上线；
					if (StringUtils.parseResource(jid).contains("uc")){
						// A resource containing uc sets bit 1 when getPresenceMode(show) is
						// non-zero. This test runs before the UC_Mobile (bit 2) and qx_iOS (bit 4)
						// checks, which look at the whole JID, so it takes precedence.
						key = key | (PresenceModeUtils.getPresenceMode(show) == 0 ? 0
								: 1);
					}else if(jid.contains("UC_Mobile")){
						key = key | (PresenceModeUtils.getPresenceMode(show) == 0 ? 0
								: 2);
					}else if(jid.contains("qx_iOS")){
						key = key | (PresenceModeUtils.getPresenceMode(show) == 0 ? 0
								: 4);
					}
					
					// The mask is written back even when no bit was added, so a user whose JID
					// matches none of the three markers still appears, with 0. Example: a@x/uc
					// with a non-zero mode sets 1, and a@x/qx_iOS with a non-zero mode adds 4,
					// giving 5. Bits are only ORed in, so a later entry whose mode is 0 leaves 5.
					map.put(bareJid, key);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("getPresences")) {
					// setPresences is called only on the closing getPresences tag; if the document
					// ends first, the map is never handed to the IQ.
					getPresencesIQ.setPresences(map);
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * Uses the same bit-mask folding as parsePresences, but stops at the subscribe element and
	 * stores the map with setSubscriptions.
	 */
	public void parseSubscribe(XmlPullParser parser, SubscribeIQ subscribeIq)
			throws IOException, XmlPullParserException {

		int eventType = parser.next();
		Map<String, Integer> map = new HashMap<String, Integer>();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("user")) {
					String jid = parser.getAttributeValue(null, "jid");

					String show = parser.getAttributeValue(null, "show");
					if (show.equals("")) {
						show = "chat";
					}						
					// 先取出bare jid
					String bareJid = StringUtils.parseBareAddress(jid);

					// 根据bare jid从map中取出之前保存的key
					int key = 0;
					if(map.get(bareJid)!=null){
						key = map.get(bareJid);
					}
					
					// 按照PresenceType的顺序区分key，0代表未上线；1代表上线；
					if (StringUtils.parseResource(jid).contains("uc")){
						key = key | (PresenceModeUtils.getPresenceMode(show) == 0 ? 0
								: 1);
					}else if(jid.contains("UC_Mobile")){
						key = key | (PresenceModeUtils.getPresenceMode(show) == 0 ? 0
								: 2);
					}else if(jid.contains("qx_iOS")){
						key = key | (PresenceModeUtils.getPresenceMode(show) == 0 ? 0
								: 4);
					}

					map.put(bareJid, key);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("subscribe")) {
					subscribeIq.setSubscriptions(map);
					break;
				}

			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * Records each user's jid against its mainVersion attribute in the IQ's version map; a
	 * repeated jid keeps the last version seen.
	 */
	private void parseSubscribeVCard(XmlPullParser parser,
			SubscribeVCardIQ subscribeVCardIQ) throws IOException,
			XmlPullParserException {

		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("user")) {
					subscribeVCardIQ.putVersion(parser.getAttributeValue(null,
							"jid"), parser.getAttributeValue(null,"mainVersion"));
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("subscribeVCard")){
					break;
				}

			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
}
