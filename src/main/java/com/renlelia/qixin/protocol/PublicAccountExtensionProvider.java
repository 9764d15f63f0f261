/*
 * Parses a jeEvent extension into one of six event objects, chosen by the first recognised child
 * start tag. parseExtension creates all six candidates up front and scans forward. The first
 * matching tag sets the action type where there is one, delegates to a parse helper for the body,
 * and records an event code. The code then picks the object to return. The code lives in an
 * instance field, which every exit path resets to 0 before returning.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.service.PublicAccount;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses PublicAccountEvents from the server so we can manage events related
 * to public accounts.
 * 
 * Looks for several events:
 *  - Create/Update a public account
 *  - Delete a public account
 *  - Add Admin/Associate to a public account
 *  - Remove Admin/Associate from a public account
 *  - Push messages
 *  - Consult requests and responses
 *  - Support associate changes
 *
 */
public class PublicAccountExtensionProvider implements PacketExtensionProvider {

	private static final String TAG = PublicAccountExtensionProvider.class.getSimpleName();
	/**
	 * Holds 100 to 105 during one parseExtension call to mark the recognised event kind, and 0
	 * between calls.
	 */
	private int eventCode = 0;
	
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws IOException, XmlPullParserException {

		PublicAccountEvent event = new PublicAccountEvent();
		PublicAccountRoleEvent roleEvent = new PublicAccountRoleEvent();
		PublicAccountDeleteEvent deleteEvent = new PublicAccountDeleteEvent();
		PublicEvent2 event2 = new PublicEvent2();
		PublicEvent event3 = new PublicEvent();
		PublicEventExtension event4 = new PublicEventExtension();
		
		Map<String, String> attrMap = new HashMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i ++) {
			attrMap.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		
		// Remembers the starting depth, so an end tag at that depth marks the close of the element
		// the parser began on.
		int eventType = parser.getEventType();
		int depth = parser.getDepth();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// Create and update share one parser and differ only in actionType: 1 for create,
				// 2 for update.
				if (parser.getName().equals("createPublicAccount") || parser.getName().equals("updatePublicAccount")) {
					if (parser.getName().equals("createPublicAccount")) {
						event.setActionType(1);
					} else if (parser.getName().equals("updatePublicAccount")) {
						event.setActionType(2);
					}
					parsePublicAccountEvent(parser, event);
					eventCode = 100;
					break;
				} else if (parser.getName().equals("asAdmin") || parser.getName().equals("loseAdmin")
						|| parser.getName().equals("asSupportAssociate") || parser.getName().equals("loseSupportAssociate")) {
					// Maps the four role tags to action types 1 to 4, in the order asAdmin,
					// loseAdmin, asSupportAssociate, loseSupportAssociate.
					if (parser.getName().equals("asAdmin")) {
						roleEvent.setActionType(1);
					} else if (parser.getName().equals("loseAdmin")) {
						roleEvent.setActionType(2);
					} else if (parser.getName().equals("asSupportAssociate")) {
						roleEvent.setActionType(3);
					} else if (parser.getName().equals("loseSupportAssociate")) {
						roleEvent.setActionType(4);
					}
					parseRoleEvent(parser, roleEvent);
					eventCode = 101;
					break;
				} else if (parser.getName().equals("delPublicAccount")) {
					parseDeleteEvent(parser, deleteEvent);
					eventCode = 102;
					break;
				} else if (parser.getName().equals("pushMessage")) {
					parsePushMessage(parser, event2);
					eventCode = 103;
					break;
				} else if (parser.getName().equals("consultResp")) {
					// A consultResp with a non-empty answererJID records the answerer and leaves
					// the enabled flag untouched. Otherwise it records askerJID and sets enabled
					// to true.
					if (!TextUtils.isEmpty(parser.getAttributeValue("", "answererJID"))) {
						event3.setEventType(parser.getAttributeValue("", "answererJID"));
					} else {
						event3.setEventType(parser.getAttributeValue("", "askerJID"));
						event3.setEnabled(true);
					}
					eventCode = 104;
					break;
				} else if (parser.getName().equals("consult")) {
					// A plain consult shares event code 104 with consultResp and always records
					// the asker with enabled set to true.
					event3.setEventType(parser.getAttributeValue("", "askerJID"));
					event3.setEnabled(true);
					eventCode = 104;
					break;
				} else if (parser.getName().equals("supportAssociateChanged")) {
					// No body is read here; the empty PublicEventExtension itself is the event.
					eventCode = 105;
					break;
				}
			} else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			}
			
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		
		// Each recognised branch resets eventCode to 0 before returning, as does the fallback. If
		// no tag matched, the result is null.
		PacketExtension result = null;
		if (eventCode == 100) {
			eventCode = 0;
			Log.d(TAG, "PUBLIC_ACCOUNT_INFO");
			result = event;
		} else if (eventCode == 101) {
			eventCode = 0;
			result = roleEvent;
		} else if (eventCode == 102) {
			eventCode = 0;
			result = deleteEvent;
		} else if (eventCode == 103) {
			eventCode = 0;
			result = event2;
		} else if (eventCode == 104) {
			eventCode = 0;
			result = event3;
		} else if (eventCode == 105) {
			eventCode = 0;
			result = event4;
		} else {
			eventCode = 0;
		}
		
		return result;
	}
	
	/**
	 * Parse the event information for a PublicAccountEvent that has been received. 
	 * @param parser
	 * @param event
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void parsePublicAccountEvent(XmlPullParser parser, PublicAccountEvent event)
			throws IOException, XmlPullParserException {
		
		PublicAccount account;
		
		// Moves past the current start tag, then collects the account's children until
		// publicAccount closes.
		int eventType = parser.next();
		// The jid starts empty and is replaced from the publicAccount attribute when that element
		// is met.
		account = new PublicAccount("");
		StringBuffer buffer = new StringBuffer();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// Parse the children of the event
				if (parser.getName().equals("publicAccount")) {
					// The same jid goes to both the account and the event.
					String jid = parser.getAttributeValue("", "jid");
					account.setJid(jid);
					event.setJid(jid);
				} else if (parser.getName().equals("name")) {
					String name = parser.nextText();
					account.setName(name);
				} else if (parser.getName().equals("icon")) {
					String icon = parser.nextText();
					account.setIconUrl(icon);
				} else if (parser.getName().equals("description")) {
					String description = parser.nextText();
					account.setDescription(description);
				} else if (parser.getName().equals("creationDate")) {
					String creationDate = parser.nextText();
					account.setCreationDate(creationDate);
				} else if (parser.getName().equals("modificationDate")) {
					String modificationDate = parser.nextText();
					account.setModificationDate(modificationDate);
				} else if (parser.getName().equals("tenementId")) {
					String tenementId = parser.nextText();
					// Several tenementId elements are joined with commas, as in
					// PublicAccountIQProvider, so "a" then "b" give "a,b".
					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(tenementId);
					
					account.setTenementId(buffer.toString());
				} else if (parser.getName().equals("isInteractive")) {
					String isInteractive = parser.nextText();
					// Boolean.valueOf is true only for "true" in any letter case; any other text,
					// including empty, gives false.
					account.setInteractive(Boolean.valueOf(isInteractive));
				} else if (parser.getName().equals("isPresenceEnabled")) {
					String isPresenceEnabled = parser.nextText();
					account.setPresenceEnabled(Boolean.valueOf(isPresenceEnabled));
				} else if (parser.getName().equals("admin")) {
					String admin = parser.nextText();
					// Each admin element appends one admin, so repeated tags give several admins.
					account.addAdmins(admin);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Add the last PublicAccount information to the event.
				if (parser.getName().equals("publicAccount")) {
					// Only a closing publicAccount adds the account. Reaching the document end
					// first adds nothing.
					event.addAccount(account);
					break;
				}
			}
			
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		
	}
	
	/**
	 * Parse the event information for a PublicAccountRoleEvent that has been received. 
	 * @param parser
	 * @param roleEvent
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void parseRoleEvent(XmlPullParser parser, PublicAccountRoleEvent roleEvent)
			throws IOException, XmlPullParserException {
		
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// Parse the children of the event
				if (parser.getName().equals("publicAccount")) {
					// A later publicAccount start tag overwrites the jid, so the last one before
					// jeEvent closes wins.
					String jid = parser.getAttributeValue("", "jid");
					roleEvent.setJid(jid);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Stops at the jeEvent end tag, which consumes the rest of the event.
				if (parser.getName().equals("jeEvent")) {
					break;
				}
			}
			
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		
	}
	
	/**
	 * Parse the event information for a PublicAccountDeleteEvent that has been received. 
	 * @param parser
	 * @param deleteEvent
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void parseDeleteEvent(XmlPullParser parser, PublicAccountDeleteEvent deleteEvent)
			throws IOException, XmlPullParserException {
		
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// Parse the children of the event
				if (parser.getName().equals("publicAccount")) {
					// The last publicAccount jid before jeEvent closes is the one kept; with none,
					// the jid stays empty.
					String jid = parser.getAttributeValue("", "jid");
					deleteEvent.setJid(jid);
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
	 * Parse the event information for push message that has been received. 
	 * @param parser
	 * @param event
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void parsePushMessage(XmlPullParser parser, PublicEvent2 event)
			throws IOException, XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// Parse the children of the event
				if (parser.getName().equals("pushMessage")) {
					// Reads the text attribute from a pushMessage start tag met after the one
					// parseExtension was on, because parsing begins with parser.next().
					String extra = parser.getAttributeValue("", "text");
					event.setExtra(extra);
				} else if (parser.getName().equals("content")) {
					// The text of a content element becomes the payload; a later content element
					// replaces it.
					String payload = parser.nextText();
					event.setPayload(payload);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Stops at the first pushMessage end tag.
				if (parser.getName().equals("pushMessage")) {
					break;
				}
			}
			
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
}
