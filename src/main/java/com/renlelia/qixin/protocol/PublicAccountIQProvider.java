/*
 * Parses public-account IQ replies into one of four IQ objects. parseIQ scans to the first
 * recognised child of jeExtension and records a result code for it. It then runs the matching
 * helper and returns the filled IQ, or null when none matched. Account replies go through
 * parseAccountList, which stores each account's jid on the IQ. parseAccountDetails reads that jid
 * back to build the PublicAccount, so the two calls must run in that order. Presence replies
 * become a bare-jid-to-bitmask map, and subscriber replies a list of PublicSubscriber.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.service.PublicAccount;
import com.renlelia.qixin.service.PublicSubscriber;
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
 * Parses IQPackets from the server related to Public Accounts.
 * 
 * Can parse the server payloads for:
 *  - getPublicAccounts
 *  - getPublicAccount
 *  - getPresences
 *  - getSubscribers
 *
 */
public class PublicAccountIQProvider implements IQProvider {

	private static final String TAG = PublicAccountIQProvider.class
			.getSimpleName();
	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		int resultCode = 0;
		// All four candidates are built up front; only the one chosen by resultCode is returned.
		IQ iq = new GetPublicAccountsIQ();
		GetPublicAccountIQ iq2 = new GetPublicAccountIQ();
		GetPresencesIQ2 iq3 = new GetPresencesIQ2();
		GetSubscribersIQ iq4 = new GetSubscribersIQ();

		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("getPublicAccounts")) {
					resultCode = 100;

					parseAccountList(parser, iq);

					break;
				} else if (parser.getName().equals("getPublicAccount")) {
					resultCode = 101;

					parseAccountList(parser, iq2);

					break;
				} else if (parser.getName().equals("getPresences")) {
					resultCode = 102;
					parsePresences(parser, iq3);

					break;
				} else if (parser.getName().equals("getSubscribers")) {
					resultCode = 103;
					parseSubscribers(parser, iq4);
					break;
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// A jeExtension that closes before any recognised child leaves resultCode at 0, so
				// the method returns null.
				if (parser.getName().equals("jeExtension")) {
					break;
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

		IQ result = null;
		switch (resultCode) {
		case 102:
			result = iq3;
			break;
		case 100:
			result = iq;
			break;
		case 101:
			result = iq2;
			break;
		case 103:
			result = iq4;
			break;
		default:
			result = null;
			break;
		}
		return result;
	}

	/**
	 * Parse the event information for a GetPublicAccountsIQ that has been
	 * received.
	 * 
	 * @param parser
	 * @param iq
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void parseAccountList(XmlPullParser parser, IQ iq)
			throws IOException, XmlPullParserException {

		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// Parse the children of the event

				if (parser.getName().equals("publicAccount")) {
					// The jid is stored on the IQ before parseAccountDetails runs, because that
					// method builds the PublicAccount from the IQ's jid. Anything other than
					// GetPublicAccountsIQ is cast to GetPublicAccountIQ.
					String jid = parser.getAttributeValue("", "jid");
					if (iq instanceof GetPublicAccountsIQ) {
						((GetPublicAccountsIQ) iq).setJid(jid);
					} else {
						((GetPublicAccountIQ) iq).setJid(jid);
					}
					// Consumes the account up to its publicAccount end tag, so the loop resumes
					// with the next sibling.
					parseAccountDetails(parser, iq);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("getPublicAccounts")
						|| parser.getName().equals("getPublicAccount")) {
					break;
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * Parse the public account details of an IQ packet.
	 * 
	 * @param parser
	 * @param iq
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void parseAccountDetails(XmlPullParser parser, IQ iq)
			throws IOException, XmlPullParserException {

		PublicAccount account;
		HashMap<String, String> details;

		int eventType = parser.next();
		details = new HashMap<String, String>();
		// Collects every tenementId of this account and joins them with commas. The joined text is
		// set on the account only when publicAccount closes.
		StringBuffer buffer = new StringBuffer();
		if (iq instanceof GetPublicAccountsIQ) {
			account = new PublicAccount(((GetPublicAccountsIQ) iq).getJid());
		} else {
			account = new PublicAccount(((GetPublicAccountIQ) iq).getJid());
		}

		do {
			if (eventType == XmlPullParser.START_TAG) {
				// Parse the children of the event

				if (parser.getName().equals("name")) {
					String name = parser.nextText();
					account.setName(name);
				} else if (parser.getName().equals("icon")) {
					String icon = parser.nextText();
					account.setIconUrl(icon);
				} else if (parser.getName().equals("type")) {
					String type = parser.nextText();
					account.setType(type);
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
					if (buffer.toString().length() > 0) {
						buffer.append(",");
					}
					buffer.append(tenementId);
				} else if (parser.getName().equals("isInteractive")) {
					String isInteractive = parser.nextText();
					account.setInteractive(Boolean.valueOf(isInteractive));
				} else if (parser.getName().equals("isPresenceEnabled")) {
					String isPresenceEnabled = parser.nextText();
					account.setPresenceEnabled(Boolean
							.valueOf(isPresenceEnabled));
				} else if (parser.getName().equals("admin")) {
					String admin = parser.nextText();
					account.addAdmins(admin);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Add the last PublicAccount information to the event.
				if (parser.getName().equals("publicAccount")) {
					// Sets the joined ids once at the close; with no tenementId elements, the id
					// is the empty string.
					account.setTenementId(buffer.toString());
					if (iq instanceof GetPublicAccountsIQ) {
						((GetPublicAccountsIQ) iq).addAccount(account);
						((GetPublicAccountsIQ) iq).putAttributes(
								account.getJid(), details);
					} else {
						((GetPublicAccountIQ) iq).addAccount(account);
						((GetPublicAccountIQ) iq).putAttributes(
								account.getJid(), details);
					}
					break;
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	public void parsePresences(XmlPullParser parser, GetPresencesIQ2 iq)
			throws IOException, XmlPullParserException {

		int eventType = parser.next();
		Map<String, Integer> map = new HashMap<String, Integer>();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// Parse the children of the event

				if (parser.getName().equals("publicAccount")) {
					String jid = parser.getAttributeValue(null, "jid");
					String show = parser.getAttributeValue(null, "show");
					// An empty show attribute counts as "chat", so the mode lookup below treats it
					// as available.
					if (show.equals("")) {
						show = "chat";
					}

					int statusCode;
					// Bits from several resources of one user are merged under the bare jid. For
					// example, a stored 2 and a resource containing "uc" with a non-zero mode give
					// 2|1 = 3.
					String bareJid = StringUtils.parseBareAddress(jid);
					if (map.get(bareJid) != null) {
						statusCode = map.get(bareJid);
					} else {
						statusCode = 0;
					}
					// One bit per client kind found in the jid's resource
					if (StringUtils.parseResource(jid).contains("uc")) {
						if (PresenceModeUtils.getPresenceMode(show) != 0) {
							statusCode|=1;
						}
					} else if (jid.contains("UC_Mobile")) {
						if (PresenceModeUtils.getPresenceMode(show) != 0) {
							statusCode|=2;
						}
					}else if (jid.contains("qx_iOS")) {
						if (PresenceModeUtils.getPresenceMode(show) != 0) {
							statusCode|=4;
						}
					}
					// The entry is stored even when no bit was set, so every listed bare jid
					// appears in the map, possibly with 0.
					map.put(bareJid, statusCode);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("getPresences")) {
					// The map is attached only when getPresences closes; reaching the document end
					// first leaves presences null.
					iq.setPresences(map);
					break;
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	public void parseSubscribers(XmlPullParser parser, GetSubscribersIQ iq)
			throws IOException, XmlPullParserException {

		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// Parse the children of the event

				if (parser.getName().equals("subscriber")) {
					PublicSubscriber subscriber = new PublicSubscriber();
					String jid = parser.getAttributeValue("", "jid");
					// Falls back to the id attribute when jid is missing or empty.
					if (TextUtils.isEmpty(jid)) {
						jid = parser.getAttributeValue("", "id");
					}
					String name = parser.getAttributeValue("", "name");
					String type = parser.getAttributeValue("", "type");

					Log.d(TAG, "subscriber name " + name + " jid " + jid
							+ " type " + type);

					subscriber.setJid(jid);
					subscriber.setName(name);
					subscriber.setType(type);
					// Subscribers are added in document order, one per subscriber start tag, until
					// getSubscribers closes.
					iq.addSubscriber(subscriber);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("getSubscribers")) {
					break;
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

}
