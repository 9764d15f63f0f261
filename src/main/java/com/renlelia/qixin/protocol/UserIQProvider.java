/*
 * Parses server replies inside a jeExtension element into one of seven IQ types: a UTC time,
 * log-file existence flags, auth-key registration flags, created users, users found by auth key,
 * invited users or a user search page. parseIQ builds every candidate up front and records which
 * child it met in the type field. It then lets the matching helper consume that child and returns
 * only the chosen IQ. Each helper loops until its own closing tag or the document end, and the
 * per-user helpers run an inner loop for each user element.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.service.ContactPerson;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserIQProvider implements IQProvider {

	private static final String TAG = UserIQProvider.class.getSimpleName();
	
	/** the type of iq */
	private int type = 0;
	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
		// type is an instance field, so it is reset on every call; otherwise a reply with no
		// recognized child would return the kind chosen by the previous parse instead of null.
		type = 0;
		// All seven IQs are built before parsing, and the six not selected are discarded.
		TimeQueryIQ iq = new TimeQueryIQ();
		
		LogExistenceIQ filesIQ = new LogExistenceIQ();
		AuthKeyCheckIQ userListIQ = new AuthKeyCheckIQ();
		CreateUsersIQ createUsersIQ = new CreateUsersIQ();
		GetUsersWithAuthKeyIQ getUsersIQ = new GetUsersWithAuthKeyIQ();
		InviteUsersIQ inviteUsersIQ = new InviteUsersIQ();
		UserSearchIQ userSearchIQ = new UserSearchIQ();
		
		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("UTC")) {
					type = 1;
					// If text follows <UTC>, the next iteration lands on </UTC> and stops. With an
					// empty element, this next call returns </UTC>, the loop then steps past it,
					// and scanning runs on to </jeExtension>; type stays 1 either way.
					if (parser.next() == XmlPullParser.TEXT) {
						iq.setTime(parser.getText());
					}
				} else if (parser.getName().equals("isLogExisted")) {
					type = 2;
					parseFileExisted(parser, filesIQ);
					// Types 2 to 4 leave the loop right after their helper, with the parser on the
					// helper's closing tag. Types 5 to 7 keep scanning until </jeExtension>.
					break;
				} else if (parser.getName().equals("isAuthKeyRegistered")) {
					type = 3;
					parseAuthKeyRegistered(parser, userListIQ);
					break;
				} else if (parser.getName().equals("createUsers")) {
					type = 4;
					parseCreateUsers(parser, createUsersIQ);
					break;
				} else if (parser.getName().equals("getUsersWithAuthKey")) {
					type = 5;
					parseUsersWithAuthKey(parser, getUsersIQ);
				} else if (parser.getName().equals("inviteUsers")) {
					type = 6;
					parseInviteUsers(parser, inviteUsersIQ);
				} else if (parser.getName().equals("queryUserBaseInfo")) {
					type = 7;
					parseSearchUser(parser, userSearchIQ);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("UTC")) {
					break;
				} else if (parser.getName().equals("jeExtension")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

		Log.d(TAG, "mType is : " + type);
		switch (type) {
			case 1:
				return iq;
			case 2:
				return filesIQ;
			case 3:
				return userListIQ;
			case 4:
				return createUsersIQ;
			case 5:
				return getUsersIQ;
			case 6:
				return inviteUsersIQ;
			case 7:
				return userSearchIQ;
			default:
					return null;
		}
	}

	/**
	 * Adds one entry per file element from its name and isExisted attribute strings, until
	 * </isLogExisted>.
	 */
	public void parseFileExisted(XmlPullParser parser, LogExistenceIQ filesIQ) throws IOException, XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("file")) {
					filesIQ.addExtra(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "isExisted"));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("isLogExisted")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

	}

	public void parseAuthKeyRegistered(XmlPullParser parser, AuthKeyCheckIQ userListIQ) throws IOException, XmlPullParserException {
		Log.d(TAG, "process IsAuthKeyRegistered response");
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("authPhone")) {
					// Reads attributes by position rather than name. The first is the phone key,
					// and the second counts as registered only if it equals the string true, so
					// the server's attribute order matters.
					userListIQ.addContact(parser.getAttributeValue(0), Boolean.valueOf(parser.getAttributeValue(1).equals("true")));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("isAuthKeyRegistered")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
	private void parseUsersWithAuthKey(XmlPullParser parser,
			GetUsersWithAuthKeyIQ getUsersIQ) throws IOException, XmlPullParserException {
		Log.d(TAG, "process GetUsersWithAuthKeyQuery response");
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("user")) {
					String name = "";
					String hostUserId = "";
					String tenementId = "";
					String userStatus = "";
					// The key attribute becomes the auth phone; the child values stay empty
					// strings unless those children appear.
					String authPhone = parser.getAttributeValue(null, "key");
					// The inner loop consumes the user's children up to </user>, so the outer loop
					// resumes after that user. nextText leaves the parser on each child's end tag.
					do {
						eventType = parser.next();
						if (eventType == XmlPullParser.START_TAG &&
								parser.getName().equals("userId")) {
							hostUserId = parser.nextText();
						} else if (eventType == XmlPullParser.START_TAG &&
								parser.getName().equals("tenementId")) {
							tenementId = parser.nextText();
						} else if (eventType == XmlPullParser.START_TAG &&
								parser.getName().equals("name")) {
							name = parser.nextText();
						} else if (eventType == XmlPullParser.START_TAG &&
								parser.getName().equals("userStatus")) {
							userStatus = parser.nextText();
						} 
					} while (eventType != XmlPullParser.END_TAG ||
							!parser.getName().equals("user"));
					// The status flag is true only when userStatus is exactly normal, and the last
					// flag is true when any tenementId text was present. For example, userStatus
					// disabled with tenementId t1 gives false, true.
					getUsersIQ.addContact(name, hostUserId, authPhone, userStatus.equals("normal"), !TextUtils.isEmpty(tenementId));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("getUsersWithAuthKey")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
	private void parseSearchUser(XmlPullParser parser, UserSearchIQ userSearchIQ) throws IOException, XmlPullParserException {
		Log.d(TAG, "process processSearchUser response");
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				
				if (parser.getName().equals("totalNumber")) {
					// Integer.parseInt throws NumberFormatException if the totalNumber text is not
					// a plain integer, which aborts the parse.
					userSearchIQ.setTotal(Integer.parseInt(parser.nextText()));
				} else if (parser.getName().equals("user")) {
					String name = "";
					String desc = "";
					// The jid attribute is stored as the host user id; name and desc stay empty
					// unless those children appear.
					String hostUserId = parser.getAttributeValue(null, "jid");
					do {
						eventType = parser.next();
						if (eventType == XmlPullParser.START_TAG && parser.getName().equals("name")) {
							name = parser.nextText();
						} else if (eventType == XmlPullParser.START_TAG && parser.getName().equals("desc")) {
							desc = parser.nextText();
						}
					} while (eventType != XmlPullParser.END_TAG || !parser.getName().equals("user"));
					userSearchIQ.addContact(name, hostUserId, desc);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("queryUserBaseInfo")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
	private void parseInviteUsers(XmlPullParser parser,
			InviteUsersIQ inviteUsersIQ) throws IOException, XmlPullParserException {
		Log.d(TAG, "process InviteUsersRequest response");
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("user")) {
					// Each user element yields one ContactPerson built from its name and authPhone
					// attributes. An absent attribute is read as null.
					String name = parser.getAttributeValue(null, "name");
					String authPhone = parser.getAttributeValue(null, "authPhone");
					inviteUsersIQ.addUser(new ContactPerson(name, authPhone));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("inviteUsers")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
	public void parseCreateUsers(XmlPullParser parser, CreateUsersIQ createUsersReqIQ) throws IOException, XmlPullParserException {
		Log.d(TAG, "process createUsers response");
		int eventType = parser.next();
		
		// These are declared outside the per-user loop, so a user element lacking name or
		// authPhone passes the value left from the previous user, or null for the first.
		String userName = null;
		String userAuth = null; 
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("password")) {
					createUsersReqIQ.setOrganizationId(parser.nextText());
				} else if (parser.getName().equals("user")) {
					// The inner loop reads the name and authPhone children and stops on </user>.
					// One ContactPerson is then added with true as its third argument.
					int eventTypeInner = parser.next();
					do {
						if (eventTypeInner == XmlPullParser.START_TAG && parser.getName().equals("name")) {
							userName = parser.nextText();
						} else if (eventTypeInner == XmlPullParser.START_TAG && parser.getName().equals("authPhone")) {
							userAuth = parser.nextText();
						} else if (eventTypeInner == XmlPullParser.END_TAG && parser.getName().equals("user")) {
							break;
						}
						eventTypeInner = parser.next();
					} while (eventTypeInner != XmlPullParser.END_DOCUMENT);		
					createUsersReqIQ.addUser(new ContactPerson(userName, userAuth, true));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("createUsers")) {
					break;
				}
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}
	
}
