/*
 * Turns a jeEvent element from the server into one event object by finding the first recognised
 * child element and handing the parser to the matching sub-parser. parseExtension builds one
 * candidate object of each kind. The scan then records in parseState which child it saw, and the
 * method returns the matching object and resets the state. Each sub-parser advances the same
 * XmlPullParser from just after its own start tag and copies attributes into its object. It stops
 * at its own end tag, at the end of the document, or (for the received, refused and delete
 * parsers) at the jeEvent end tag.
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

/**
 * 解析xmpp服务器返回的事件
 * 
 */
public class JeEventProvider implements PacketExtensionProvider {

	private final static String TAG = JeEventProvider.class.getSimpleName();

	/**
	 * Records which child the current call recognised. It is set only after a sub-parser returns,
	 * so an exception leaves it at PARSE_STATE_NONE. It is reset to NONE before every return, so
	 * each call starts from NONE even though all calls on this instance share the field.
	 */
	private int parseState = PARSE_STATE_NONE;

	/**
	 * One value per recognised child element. NONE means nothing was recognised, and
	 * parseExtension then returns null.
	 */
	private final static int PARSE_STATE_NONE = 0;
	private final static int PARSE_STATE_CREATE_OFFLINE_FILE = 1;
	private final static int PARSE_STATE_RECEIVED_OFFLINE_FILE = 2;

	private final static int PARSE_STATE_REFUSE_OFFLINE_FILE = 3;

	private final static int PARSE_STATE_SEND_OFFLINE_FILE = 4;

	private final static int PARSE_STATE_DEL_OFFLINE_FILE = 5;

	private final static int PARSE_STATE_DEL_CHAT_ROOM_FILE = 6;

	/** 忽略列表 */
	private final static int PARSE_STATE_IGNORE_OFFILNE_FILE = 7;

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		// Every candidate is built up front; only the one matching parseState is returned and the
		// rest are discarded.
		OfflineFileEvent fileEvent = new OfflineFileEvent();
		JeEventExtension receivedOfflineFileEvent = new JeEventExtension();
		JeEventExtension refuseOfflineFileEvent = new JeEventExtension();
		DelOfflineFileEvent delOfflineFileEvent = new DelOfflineFileEvent();
		IgnoreOfflineFileEvent ignoreOfflineFileEvent = new IgnoreOfflineFileEvent();
		ChatRoomSharedEvent delChatRoomFileEvent = new ChatRoomSharedEvent();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		// The scan starts from the parser's current event rather than calling next first, so the
		// tag the parser is positioned on is checked too.
		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// 只处理第一个识别到的事件
				if (parser.getName().equals("createOfflineFile")) {
					// Type 1 marks a create event and type 2 a send event. Both share fileEvent
					// and differ only in this value and in which sub-parser fills it.
					fileEvent.setType(1);
					parseCreateOfflineFile(parser, fileEvent);
					parseState = PARSE_STATE_CREATE_OFFLINE_FILE;
					break;
				} else if (parser.getName().equals("sendOfflineFile")) {
					fileEvent.setType(2);
					parseSendOfflineFile(parser, fileEvent);
					parseState = PARSE_STATE_SEND_OFFLINE_FILE;
					break;
				} else if (parser.getName().equals("receivedOfflineFile")) {
					parseReceivedOfflineFile(parser, receivedOfflineFileEvent);
					parseState = PARSE_STATE_RECEIVED_OFFLINE_FILE;
					break;
				} else if (parser.getName().equals("refuseOfflineFile")) {
					parseRefuseOfflineFile(parser, refuseOfflineFileEvent);
					parseState = PARSE_STATE_REFUSE_OFFLINE_FILE;
					break;
				} else if (parser.getName().equals("delOfflineFile")) {
					parseDelOfflineFile(parser, delOfflineFileEvent);
					parseState = PARSE_STATE_DEL_OFFLINE_FILE;
					break;
				} else if (parser.getName().equals("delChatRoomShared")) {
					parseDelChatRoomShared(parser, delChatRoomFileEvent);
					parseState = PARSE_STATE_DEL_CHAT_ROOM_FILE;
					break;
				} else if (parser.getName().equals("ignoreOfflineFile")) {
					// No sub-parser runs here, so the returned IgnoreOfflineFileEvent carries no
					// data.
					parseState = PARSE_STATE_IGNORE_OFFILNE_FILE;
					break;
				}
			} else if (eventType == XmlPullParser.END_TAG
					&& parser.getName().equals("jeEvent")) {
				// Reaching the jeEvent end tag before any recognised child leaves parseState at
				// NONE, so the call returns null.
				break;
			}
			eventType = parser.next();
		} while (!(eventType == XmlPullParser.END_DOCUMENT));

		PacketExtension packetExtension = null;

		// Example: a jeEvent whose first child is delOfflineFile leaves parseState at 5, so
		// delOfflineFileEvent is returned and the state goes back to 0.
		if (parseState == PARSE_STATE_CREATE_OFFLINE_FILE) {
			packetExtension = fileEvent;
			parseState = PARSE_STATE_NONE;
		} else if (parseState == PARSE_STATE_SEND_OFFLINE_FILE) {
			packetExtension = fileEvent;
			parseState = PARSE_STATE_NONE;
		} else if (parseState == PARSE_STATE_RECEIVED_OFFLINE_FILE) {
			packetExtension = receivedOfflineFileEvent;
			parseState = PARSE_STATE_NONE;
		} else if (parseState == PARSE_STATE_REFUSE_OFFLINE_FILE) {
			packetExtension = refuseOfflineFileEvent;
			parseState = PARSE_STATE_NONE;
		} else if (parseState == PARSE_STATE_DEL_OFFLINE_FILE) {
			packetExtension = delOfflineFileEvent;
			parseState = PARSE_STATE_NONE;
		} else if (parseState == PARSE_STATE_DEL_CHAT_ROOM_FILE) {
			packetExtension = delChatRoomFileEvent;
			parseState = PARSE_STATE_NONE;
		} else if (parseState == PARSE_STATE_IGNORE_OFFILNE_FILE) {
			packetExtension = ignoreOfflineFileEvent;
			parseState = PARSE_STATE_NONE;
		} else {
			parseState = PARSE_STATE_NONE;
		}

		return packetExtension;

	}

	/**
	 * Advances past the createOfflineFile start tag, then copies the attributes of each file
	 * element into e and the text of each operator element into operator. With several file
	 * elements the last one wins. An absent attribute arrives as null and overwrites the field,
	 * including status. Reading stops only at the createOfflineFile end tag or at END_DOCUMENT.
	 */
	public void parseCreateOfflineFile(XmlPullParser parser, OfflineFileEvent e)
			throws IOException, XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("file")) {
					e.setId(parser.getAttributeValue("", "id"));
					e.setName(parser.getAttributeValue("", "name"));
					e.setSender(parser.getAttributeValue("", "sender"));
					// A missing or non-numeric size throws NumberFormatException out of
					// parseExtension.
					e.setSize(Long.valueOf(
							parser.getAttributeValue("", "size")).longValue());
					e.setRemoteUrl(parser.getAttributeValue("", "accessableURL"));
					e.setStatus(parser.getAttributeValue("", "status"));
				} else if (parser.getName().equals("operator")) {
					// nextText reads the element's text and leaves the parser on the operator end
					// tag, so the next call to next continues after it.
					e.setOperator(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("createOfflineFile")) {
					break;
				}
			}
			eventType = parser.next();
		} while (!(eventType == XmlPullParser.END_DOCUMENT));
	}

	/**
	 * Same steps as parseCreateOfflineFile, but it also reads receiver and leaves status
	 * unchanged. The size rules are the same: a missing or non-numeric value throws
	 * NumberFormatException.
	 */
	public void parseSendOfflineFile(XmlPullParser parser, OfflineFileEvent e)
			throws IOException, XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("file")) {
					e.setId(parser.getAttributeValue("", "id"));
					e.setName(parser.getAttributeValue("", "name"));
					e.setSender(parser.getAttributeValue("", "sender"));
					e.setReceiver(parser.getAttributeValue("", "receiver"));
					e.setSize(Long.valueOf(
							parser.getAttributeValue("", "size")).longValue());
					e.setRemoteUrl(parser.getAttributeValue("", "accessableURL"));
				} else if (parser.getName().equals("operator")) {
					e.setOperator(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("sendOfflineFile")) {
					break;
				}
			}
			eventType = parser.next();
		} while (!(eventType == XmlPullParser.END_DOCUMENT));
	}

	/**
	 * Copies attributes only from file elements whose id is neither null nor empty, and each such
	 * element overwrites the previous values. The size attribute goes through Integer.valueOf, so
	 * a missing value or one outside the int range, such as 3000000000, throws
	 * NumberFormatException out of parseExtension.
	 */
	public void parseReceivedOfflineFile(XmlPullParser parser,
			JeEventExtension e) throws IOException, XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("file")) {
					if (!TextUtils.isEmpty(parser.getAttributeValue("", "id"))) {
						e.setEventType(parser.getAttributeValue("", "id"));

						e.setEventId(parser.getAttributeValue("", "name"));

						e.setFileId(parser.getAttributeValue("", "receiver"));

						e.setSender(parser.getAttributeValue("", "sender"));

						e.setTimestamp(Integer.valueOf(
								parser.getAttributeValue("", "size"))
								.intValue());
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// Stops at whichever comes first, its own end tag or the jeEvent end tag.
				if (parser.getName().equals("receivedOfflineFile")
						|| parser.getName().equals("jeEvent")) {
					break;
				}

			}
			eventType = parser.next();
		} while (!(eventType == XmlPullParser.END_DOCUMENT));
	}

	/**
	 * Follows the same rules as parseReceivedOfflineFile, including the non-empty id check and the
	 * int range on size, and writes into the refused-event object.
	 */
	public void parseRefuseOfflineFile(XmlPullParser parser,
			JeEventExtension e) throws IOException,
			XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("file")) {
					if (!TextUtils.isEmpty(parser.getAttributeValue("", "id"))) {
						e.setEventType(parser.getAttributeValue("", "id"));

						e.setEventId(parser.getAttributeValue("", "name"));

						e.setFileId(parser.getAttributeValue("", "receiver"));

						e.setSender(parser.getAttributeValue("", "sender"));

						e.setTimestamp(Integer.valueOf(
								parser.getAttributeValue("", "size"))
								.intValue());
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("refuseOfflineFile")
						|| parser.getName().equals("jeEvent")) {
					break;
				}

			}
			eventType = parser.next();
		} while (!(eventType == XmlPullParser.END_DOCUMENT));
	}

	/**
	 * Keeps a single id: each file element with a non-empty id overwrites the previous one, so for
	 * ids a then b the event holds b. Elements with an empty or missing id are ignored.
	 */
	public void parseDelOfflineFile(XmlPullParser parser,
			DelOfflineFileEvent delOfflineFileEvent) throws IOException,
			XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("file")) {
					if (!TextUtils.isEmpty(parser.getAttributeValue("", "id"))) {
						delOfflineFileEvent.setFileId(parser.getAttributeValue(
								"", "id"));
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("delOfflineFile")
						|| parser.getName().equals("jeEvent")) {
					break;
				}
			}
			eventType = parser.next();
		} while (!(eventType == XmlPullParser.END_DOCUMENT));
	}

	/**
	 * Reads the id attribute of chatRoom and all attributes of chatRoomShared into one event.
	 * Later chatRoomShared elements overwrite earlier ones, so only the last is kept. Unlike the
	 * file parsers, it checks no id for emptiness, and a missing or non-numeric size throws
	 * NumberFormatException.
	 */
	public void parseDelChatRoomShared(XmlPullParser parser,
			ChatRoomSharedEvent delChatRoomSharedEvent) throws IOException,
			XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("chatRoom")) {
						delChatRoomSharedEvent.setChatRoomId(parser
								.getAttributeValue("", "id"));
					} else if (parser.getName().equals("chatRoomShared")) {
						delChatRoomSharedEvent.setSharedId(parser
								.getAttributeValue("", "id"));
						delChatRoomSharedEvent.setName(parser
								.getAttributeValue("", "name"));
						delChatRoomSharedEvent.setSize(Long
								.valueOf(parser.getAttributeValue("", "size"))
								.longValue());
						delChatRoomSharedEvent.setUploader(parser
								.getAttributeValue("", "uploader"));
						delChatRoomSharedEvent.setCreationDate(parser
								.getAttributeValue("", "creationDate"));
					}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("delChatRoomShared")
						|| parser.getName().equals("jeEvent")) {
					break;
				}
			}
			eventType = parser.next();
		} while (!(eventType == XmlPullParser.END_DOCUMENT));
	}
}
