/*
 * Turns the body of a jeEvent extension into one of five event objects, picked by its first
 * recognised child element: createApp, updateApp, deleteApp, updateNotice or updateNewState.
 * parseExtension finds that child and hands the same pull parser to a helper, which fills a fresh
 * result object and reads forward to the child's own closing tag. The create and update helpers
 * pass each app element to parseAppAgent, which reads its fields into an AppAgent. The kind of
 * child found is recorded in curTYpe, and a switch after the loop returns the object of that kind.
 * An unknown child ends the scan and yields null.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.AppAgent;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.ClientPlatform;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppEventParser implements PacketExtensionProvider {
	private static final String TAG = AppEventParser.class.getSimpleName();
	/**
	 * Holds the type code of the last matched event element and starts at -1, which matches no
	 * case. It lives on the instance, so it keeps its value between calls, but the switch only
	 * returns locals this call created or left null.
	 */
	private int curTYpe = -1;

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		
		AppAgentListExtension appList = null;
		PacketExtension extension = null;
		// These codes are only compared with curTYpe inside this method.
		final int TYPE_CREATE = 1;
		final int TYPE_UPDATE = 2;
		final int TYPE_DELETE = 3;
		final int TYPE_UPDATENOTICE = 4;
		final int TYPE_UPDATENEW = 5;
		
		CreateAppEvent tCreateEvt = null;
		AppAgentListEvent tDelEvt = null;
		UpdateNoticeEvent tUpdateNoticeEvt = null;
		NoticeListExtension tNoticeEvt = null;
		// The loop starts from the parser's current event without advancing, so a jeEvent start
		// tag that is already current is seen as the wrapper.
		int eventType = parser.getEventType();
		// parsing stops at the first event element inside jeEvent
		do {
			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("jeEvent")) {
					// wrapper element, its child carries the event
				} else if (parser.getName().equals("createApp")) {
					curTYpe = TYPE_CREATE;
					tCreateEvt = new CreateAppEvent();
					parseCreateApp(parser, tCreateEvt);
					// The helper has already consumed the whole createApp subtree, so break leaves
					// the loop without calling next again.
					break;
				} else if (parser.getName().equals("updateApp")) {
					curTYpe = TYPE_UPDATE;
					appList = new AppAgentListExtension();
					parseUpdateApp(parser, appList);
					break;
				}  else if (parser.getName().equals("deleteApp")) {
					curTYpe = TYPE_DELETE;
					tDelEvt = new AppAgentListEvent();
					parseDeleteApp(parser, tDelEvt);
					break;
				}  else if (parser.getName().equals("updateNotice")) {
					curTYpe = TYPE_UPDATENOTICE;
					tUpdateNoticeEvt = new UpdateNoticeEvent();
					parseUpdateNotice(parser, tUpdateNoticeEvt);
					break;
				} else if (parser.getName().equals("updateNewState")) {
					curTYpe = TYPE_UPDATENEW;
					tNoticeEvt = new NoticeListExtension();
					
					parseUpdateNewState(parser, tNoticeEvt);
					break;
				} else {
					// Nothing was built for an unknown element, so whatever curTYpe holds, the
					// matching local is still null and null is returned.
					JeLog.e(TAG, "[WARNNING] got an UNKNOW Message [" + parser.getName() + "]!!!");
					break;
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// A jeEvent that closes with no recognised child also ends the scan with every
				// local null, so the result is null.
				if (parser.getName().equals("jeEvent")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

		// For example, an updateApp child sets curTYpe to 2, and this switch returns appList.
		switch(curTYpe) {
		case TYPE_CREATE: {
			extension = tCreateEvt;
		}break;
		case TYPE_UPDATE: {
			extension = appList;
		}break;
		case TYPE_DELETE: {
			extension = tDelEvt;
		}break;
		case TYPE_UPDATENOTICE: {
			extension = tUpdateNoticeEvt;
		}break;
		case TYPE_UPDATENEW: {
			extension = tNoticeEvt;
		}break;
		default: extension=null;
		}
		return extension;
	}
	
	/**
	 * Called while the parser is on an app start tag. It advances past that tag and reads children
	 * until the matching </app>, with each known child setting one AppAgent property through
	 * nextText. Unknown children are stepped over.
	 */
	private void parseAppAgent(XmlPullParser parser, AppAgent agent)throws IOException, XmlPullParserException{
		boolean customClientType = false;
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("order")) {
					// parseInt throws NumberFormatException on empty or non-numeric text, and that
					// exception propagates out of parseExtension.
					int order = Integer.parseInt(parser
							.nextText());
					agent.setSort(order);
				} else if (parser.getName().equals("tenementId")) {
					String tid = parser.nextText();
					agent.setTid(tid);

				} else if (parser.getName().equals("name")) {
					String name = parser.nextText();
					agent.setName(name);

				} else if (parser.getName().equals("desc")) {
					String desc = parser.nextText();
					agent.setDesc(desc);

				} else if (parser.getName().equals("icon")) {
					String icon = parser.nextText();
					agent.setIcon(icon);
				} else if (parser.getName().equals("url")) {
					String url = parser.nextText();
					agent.setUrl(url);

				} else if (parser.getName().equals("color")) {
					String color = parser.nextText();
					agent.setColor(color);

				} else if (parser.getName().equals("showMode")) {
					String mode = parser.nextText();
					// Only the exact text inner maps to 0; any other value, including an empty
					// one, maps to 1.
					int iMode = mode.equals("inner") ? 0 : 1;
					agent.setShowMode(iMode);
				} else if (parser.getName().equals("modificationDate")) {
					String modify = parser.nextText();
					agent.setModifyDate(modify);
				} else if (parser.getName().equals("availableClientType")) {
					// Every start tag inside availableClientType is read as a platform name, and
					// the loop stops at the closing availableClientType tag.
					eventType = parser.next();
					do {
						if (eventType == XmlPullParser.START_TAG) {
							agent.addClientType(ClientPlatform.parsePlatform(parser.getName()));
						} else if (eventType == XmlPullParser.END_TAG) {
							if (parser.getName().equals("availableClientType")) {
								customClientType = true;
								break;
							}
						}
						eventType = parser.next();
					} while (eventType != XmlPullParser.END_DOCUMENT);
					// The flag is set as soon as the list was present, even if it was empty, so
					// the default below is then skipped.
					customClientType = true;
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("app")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		
		// no client type given: default to client type 1
		if (agent.getClientType() == 0 && !customClientType) {
			agent.addClientType(1);
		}
	}
	
	/**
	 * Builds one agent for every app under createApp, each read fully by parseAppAgent, and stops
	 * at </createApp>.
	 */
	private void parseCreateApp(XmlPullParser parser, CreateAppEvent event)throws IOException, XmlPullParserException{
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {

				// getAttributeValue returns null when the element has no jid attribute.
				if (parser.getName().equals("app")) {
					String agentId = parser.getAttributeValue("", "jid");
					AppAgent agent = new AppAgent(agentId);

					parseAppAgent(parser, agent);
					// Only agents that arrive through createApp are flagged as new; parseUpdateApp
					// leaves the flag alone.
					agent.setIsNew(true);
					event.addAppAgent(agent);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("createApp")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
	private void parseUpdateApp(XmlPullParser parser, AppAgentListExtension appList)throws IOException, XmlPullParserException{
		
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("app")) {
					String agentId = parser.getAttributeValue("", "jid");
					AppAgent agent = new AppAgent(agentId);

					parseAppAgent(parser, agent);
					appList.addAgent(agent);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("updateApp")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
	/**
	 * Only the jid of each app is kept. Any children of an app are passed over unread until
	 * </deleteApp>.
	 */
	private void parseDeleteApp(XmlPullParser parser, AppAgentListEvent delEvt)throws IOException, XmlPullParserException{
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("app")) {
					String agentId = parser.getAttributeValue("", "jid");
					
					AppAgent agent = new AppAgent(agentId);
					delEvt.addAppAgent(agent);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("deleteApp")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * An app start tag creates a notice through createNotice, and the notice element that follows
	 * fills it. The notice is added when </notice> closes, so a second notice under the same app
	 * adds the same curNotice again.
	 */
	private void parseUpdateNotice(XmlPullParser parser, UpdateNoticeEvent event)throws IOException, XmlPullParserException{
		int eventType = parser.next();
		AppNotice curNotice = null;
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("app")) {
					String agentId = parser.getAttributeValue("", "jid");
					curNotice = event.createNotice(agentId);
				} else if (parser.getName().equals("notice")) {
					int evtType = parser.next();
					do {
						if (evtType == XmlPullParser.START_TAG) {
							
							if (parser.getName().equals("isNotify")) {
								String isNotifyText = parser.nextText();
								// An empty value counts as false. Boolean.parseBoolean returns
								// true only for "true" in any case, so "yes" gives false.
								if (TextUtils.isEmpty(isNotifyText)) isNotifyText = "false";
								boolean isNotify = Boolean.parseBoolean(isNotifyText);
								curNotice.setNotify(isNotify);
							} else if (parser.getName().equals("label")) {
								String label = parser.nextText();
								// An empty label is stored as "0".
								if (TextUtils.isEmpty(label)) label = "0";
								curNotice.setLabel(label);
							}
						} else if (evtType == XmlPullParser.END_TAG) {
							if (parser.getName().equals("notice")) {
								break;
							}
						}
						evtType = parser.next();
					} while (evtType != XmlPullParser.END_DOCUMENT);
					event.addNotice(curNotice);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("updateNotice")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
	/**
	 * Unlike updateNotice, the isNew flag sits directly under each app. A Notice is created per
	 * app, filled until </app>, then added.
	 */
	private void parseUpdateNewState(XmlPullParser parser, NoticeListExtension event)throws IOException, XmlPullParserException{
		Notice curNotice = null;
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("app")) {
					String agentId = parser.getAttributeValue("", "jid");
					curNotice = event.createNotice(agentId);
					int evtType = parser.next();
					do {
						if (evtType == XmlPullParser.START_TAG) {
							
							if (parser.getName().equals("isNew")) {
								String isNewText = parser.nextText();
								if (TextUtils.isEmpty(isNewText)) isNewText = "false";
								curNotice.setNotify(Boolean.parseBoolean(isNewText));
							}
						} else if (evtType == XmlPullParser.END_TAG) {
							if (parser.getName().equals("app")) {
								break;
							}
						}
						evtType = parser.next();
					} while (evtType != XmlPullParser.END_DOCUMENT);
					event.addNotice(curNotice);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("updateNewState")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
}
