/*
 * Parses an organization event extension: it records the name of the element the parser starts on
 * and reads events until an event with that name appears again. For each recognized child
 * (updateOrg, userStatusChanged, userRoleChanged, inviteUser, removeUser, createTenement) it
 * builds the matching event object, and each child other than updateOrg is filled by a helper that
 * consumes events up to the child's own closing tag. The kind code of the last recognized child
 * decides which object is returned, so earlier ones are dropped, and a payload with no recognized
 * child yields null.
 */
package com.renlelia.qixin.protocol;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 组织联系人更新通知提供者
 * <br/> 标签名：<br/>
 * jeEvent和updateOrg
 */
public class OrgEventProvider implements PacketExtensionProvider {

	private final String tag = OrgEventProvider.class.getSimpleName();
	/**
	 * Kind codes used only inside parseExtension; eventKind keeps 0 until a recognized child is
	 * seen.
	 */
	private final int updateOrgCode = 1;
	private final int userStatusCode = 2;
	private final int inviteUserCode = 3;
	private final int removeUserCode = 4;
	private final int userRoleCode = 5;
	private final int createTenementCode = 6;
	
	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		// Name of the starting element; the loop ends at the next event, start or end, that
		// carries the same name, normally the matching end tag.
		String compareStr = parser.getName();
		Log.d(tag, "get OrgEventProvider event");
		boolean done = false;
		PacketExtension pe = null;
		OrgUpdateEvent ou = null;
		CompanyExtension ce = null;
		OrganizationExtension oe = null;
		InviteUserEvent oe2 = null;
		RemoveUserEvent oe3 = null;
		OrganizationEvent oe4 = null;
		int eventKind = 0;
		
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("updateOrg")) {
					eventKind = updateOrgCode;
					ou = new OrgUpdateEvent();
					pe= ou;
					// A non-empty delaytime must be an integer, or parseInt throws
					// NumberFormatException; "30" gives 30, and a missing or empty attribute
					// leaves the default 0.
					String wtime = parser.getAttributeValue("", "delaytime");
					String version = parser.getAttributeValue("", "version");
					if (wtime != null && !wtime.equals("")) {
						ou.setDelayTime(Integer.parseInt(wtime));
					}

					if (version != null && !version.equals("")) {
						ou.setVersion(version);
					}
				} 
				else if (parser.getName().equals("userStatusChanged")) {
					eventKind = userStatusCode;
					ce = new CompanyExtension();
					// The helpers return with the parser on the child's closing tag, so the name
					// check below sees the child's name and the loop goes on.
					parseUserStatusChanged(parser, ce);
				}
				else if (parser.getName().equals("userRoleChanged")) {
					eventKind = userRoleCode;
					oe = new OrganizationExtension();
					parseUserRoleChanged(parser, oe);
				} 
				else if (parser.getName().equals("inviteUser")) {
					eventKind = inviteUserCode;
					oe2 = new InviteUserEvent();
					parseInviteUser(parser, oe2);
				}
				else if (parser.getName().equals("removeUser")) {
					eventKind = removeUserCode;
					oe3 = new RemoveUserEvent();
					parseRemoveUser(parser, oe3);
				}
				else if (parser.getName().equals("createTenement")) {
					eventKind = createTenementCode;
					oe4 = new OrganizationEvent();
					parseCreateTenement(parser, oe4);
				}
			}
			
			// Text events have a null name, which never equals compareStr, so only tags can end
			// the loop.
			if (compareStr.equals(parser.getName())) {
				done = true;
			}
		}
		
		switch (eventKind) {
			case updateOrgCode:
				pe = ou;
				break;
			case userStatusCode:
				// userStatusChanged keeps the old status in the company id and the new status in
				// the company name, as parseUserStatusChanged sets them.
				Log.d(tag, "oldStatus: ["+ce.getCompanyId()+"] , newStatus: ["+ce.getCompanyName()+"]");
				pe = ce;
				break;
			case userRoleCode:
				Log.d(tag, "oldRole: ["+oe.getOrgId()+"] , newRole: ["+oe.getOrgName()+"]");
				pe = oe;
				break;
			case inviteUserCode:
				Log.d(tag, "get Message [InviteUserEvent]");
				pe = oe2;
				break;
			case removeUserCode:
				Log.d(tag, "get Message [RemoveUserEvent]");
				pe = oe3;
				break;
			case createTenementCode:
				Log.d(tag, "get Message [CreateTenement]");
				pe = oe4;
				break;
			default :
				pe = null;
		}
		
		return pe;
	}

	/**
	 * Reads oldStatus into setCompanyId and newStatus into setCompanyName until the closing
	 * userStatusChanged tag or end of document.
	 */
	private void parseUserStatusChanged(XmlPullParser parser,
			CompanyExtension ce) throws XmlPullParserException, IOException {
		boolean done = false;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("oldStatus")) {
					ce.setCompanyId(parser.nextText());
				}else if (parser.getName().equals("newStatus")) {
					ce.setCompanyName(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userStatusChanged")){
					done = true;
				}
			}
			
			if(eventType == XmlPullParser.END_DOCUMENT)
				done = true;
		}
	}
	
	/**
	 * Reads oldRole into setOrgId and newRole into setOrgName until the closing userRoleChanged
	 * tag or end of document.
	 */
	private void parseUserRoleChanged(XmlPullParser parser,
			OrganizationExtension oe) throws XmlPullParserException, IOException {
		boolean done = false;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("oldRole")) {
					oe.setOrgId(parser.nextText());
				}else if (parser.getName().equals("newRole")) {
					oe.setOrgName(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userRoleChanged")){
					done = true;
				}
			}
			
			if(eventType == XmlPullParser.END_DOCUMENT)
				done = true;
		}
	}
	
	/**
	 * Maps tenementId to the organization id, tenementName to the organization name and adminName
	 * to the organization code.
	 */
	private void parseInviteUser(XmlPullParser parser,
			InviteUserEvent oe) throws XmlPullParserException, IOException {
		boolean done = false;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("tenementId")) {
					oe.setOrganizationId(parser.nextText());
				}else if (parser.getName().equals("tenementName")) {
					oe.setOrganizationName(parser.nextText());
				}else if (parser.getName().equals("adminName")) {
					oe.setOrganizationCode(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("inviteUser")){
					done = true;
				}
			}
			
			if(eventType == XmlPullParser.END_DOCUMENT)
				done = true;
		}
	}
	
	/**
	 * Maps tenementId to the tenement id, tenementName to the admin id and adminName to the user
	 * id.
	 */
	private void parseRemoveUser(XmlPullParser parser,
			RemoveUserEvent oe) throws XmlPullParserException, IOException {
		boolean done = false;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("tenementId")) {
					oe.setTenementId(parser.nextText());
				}else if (parser.getName().equals("tenementName")) {
					oe.setAdminId(parser.nextText());
				}else if (parser.getName().equals("adminName")) {
					oe.setUserId(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("removeUser")){
					done = true;
				}
			}
			
			if(eventType == XmlPullParser.END_DOCUMENT)
				done = true;
		}
	}
	
	/**
	 * Reads id into the organization id; for operator, the from attribute goes to the parent id
	 * and its text to the organization name.
	 */
	private void parseCreateTenement(XmlPullParser parser,
			OrganizationEvent oe) throws XmlPullParserException, IOException {
		boolean done = false;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("id")) {
					oe.setOrganizationId(parser.nextText());
				}else if (parser.getName().equals("operator")) {
					// The attribute must be read before nextText, because nextText moves the
					// parser off the start tag, where attributes can be read.
					oe.setParentId(parser.getAttributeValue(null, "from"));
					oe.setOrganizationName(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("createTenement")){
					done = true;
				}
			}
			
			if(eventType == XmlPullParser.END_DOCUMENT)
				done = true;
		}
	}

}
