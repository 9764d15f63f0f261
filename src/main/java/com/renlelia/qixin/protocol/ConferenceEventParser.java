/*
 * Turns a jeEvent packet extension into one of four extension objects, choosing the type from the
 * first child element under jeEvent. parseExtension scans forward to that child and hands the
 * parser to the matching parse method. Each parse method consumes events up to its own closing
 * tag, copying element text or attributes into the target object. Member parsing fills in a
 * missing jid and name through VcardHelper and then LocalContactStore, using the Context given to
 * the constructor, and falls back to the call number for the jid.
 */
package com.renlelia.qixin.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.utils.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceEventParser implements PacketExtensionProvider {

    private static final String TAG = ConferenceEventParser.class.getSimpleName();
    /**
     * Used only to reach the VcardHelper and LocalContactStore instances for the jid and name
     * lookups.
     */
    private Context context;

    public ConferenceEventParser(Context context) {
        this.context = context;
    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {

        ConferenceStateExtension ctifinish = null;
        ConferencePropertyExtension ctiover = null;
        ConfMemberStateEvent event = null;
        CtiExtension updatePrivacySipConfig = null;

        // Records which branch ran, 0 to 3. It stays -1 when the jeEvent is empty, the child is
        // unknown, or the document ends, and the switch then returns null.
        int type = -1;
        int eventType = parser.getEventType();
        while (true) {
            // The first nested start tag decides everything: the loop breaks after handling it
            // even when its name is unknown, so any sibling elements after it are never examined.
            if (eventType == XmlPullParser.START_TAG && !parser.getName().equals("jeEvent")) {
                // only the first element inside jeEvent is parsed
                if (parser.getName().equals("conferenceMemberState")) {
                    event = new ConfMemberStateEvent();
                    parseMemberState(parser, event);
                    type = 0;
                } else if (parser.getName().equals("conferenceState")) {
                    ctifinish = new ConferenceStateExtension();
                    parseConferenceState(parser, ctifinish);
                    type = 1;
                } else if (parser.getName().equals("conferenceOver")) {
                    ctiover = new ConferencePropertyExtension();
                    parseConferenceOver(parser, ctiover);
                    type = 2;
                } else if (parser.getName().equals("updatePrivacySipConfig")) {
                    updatePrivacySipConfig = new CtiExtension();
                    parsePrivacySipConfig(parser, updatePrivacySipConfig);
                    type = 3;
                } else {
                    JeLog.e(TAG, "[WARNNING] got an UNKNOW Message [" + parser.getName() + "]!!!");
                }
                break;
            }
            // Handles an empty jeEvent: reaching its closing tag with no child leaves type at -1.
            if (eventType == XmlPullParser.END_TAG && parser.getName().equals("jeEvent")) {
                break;
            }
            eventType = parser.next();
            // Stops on truncated input instead of looping, since next keeps returning
            // END_DOCUMENT.
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        // parse result
        PacketExtension ext = null;
        switch (type) {
            case 0:
                JeLog.d(TAG, "packet is cti");
                ext = event;
                break;
            case 1:
                JeLog.d(TAG, "packet is ctifinish");
                ext = ctifinish;
                break;
            case 2:
                JeLog.d(TAG, "packet is ctiover");
                ext = ctiover;
                break;
            case 3:
                JeLog.d(TAG, "packet is updatePrivacySipConfig");
                ext = updatePrivacySipConfig;
                break;
            default:
                JeLog.d(TAG, "packet is null");
                ext = null;
                break;
        }
        return ext;
    }

    /**
     * Starts at the event after the conferenceMemberState start tag and reads until that element
     * closes. ext receives memberInfo only at that closing tag. If the document ends first, the
     * string fields stay set but memberInfo is never attached.
     */
    public void parseMemberState(XmlPullParser parser, ConfMemberStateEvent ext) throws IOException, XmlPullParserException {
        ConfMemberInfo memberInfo = new ConfMemberInfo();
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("serialNumber")) {
                    // Advances once and reads text only if text follows. For an empty element the
                    // next event is END_TAG, so the field keeps its previous value. That END_TAG,
                    // like the one after the text, is ignored by the closing-tag check below.
                    if (parser.next() == XmlPullParser.TEXT) {
                        ext.setSerialNumber(parser.getText());
                    }
                } else if (parser.getName().equals("conferenceId")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        ext.setConferenceId(parser.getText());
                    }
                } else if (parser.getName().equals("onlineCount")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        ext.setOnlineCount(parser.getText());
                    }
                } else if (parser.getName().equals("version")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // Integer.valueOf throws NumberFormatException on non-numeric text;
                        // nothing here catches it, so it propagates out of parseExtension.
                        memberInfo.setVersion(Integer.valueOf(parser.getText()));
                    }
                } else if (parser.getName().equals("participator")) {
                    // XmlPullParser returns null for an absent attribute, so any of these locals
                    // may be null.
                    String id = parser.getAttributeValue("", "id");
                    String name = parser.getAttributeValue("", "name");
                    String sipAccount = parser.getAttributeValue("", "sipAccount");
                    String callNumber = parser.getAttributeValue("", "callNumber");
                    String state = parser.getAttributeValue("", "state");
                    String errorCode = parser.getAttributeValue("", "errorCode");
                    String role = parser.getAttributeValue("", "role");
                    String jid = parser.getAttributeValue("", "jid");
                    String mobileNumber = parser.getAttributeValue("", "mobile");

                    ext.setParticipatorId(id);
                    // Only the event's string copy is normalized to an empty string here; the raw,
                    // possibly null, sipAccount is still used for the vcard lookup just below.
                    ext.setSipAccount(TextUtils.isEmpty(sipAccount) ? "" : sipAccount);
                    ext.setCallNumber(callNumber);
                    ext.setName(name);
                    ext.setRole(role);
                    ext.setState(state);

                    // Jid resolution order: the jid attribute, then a vcard match on sipAccount,
                    // then a local contact match on callNumber, then callNumber itself. Example:
                    // no jid attribute, sipAccount "8001" with no vcard match, and callNumber
                    // "5551234" with no contact gives jid "5551234".
                    if (TextUtils.isEmpty(jid)) {
                        jid = VcardHelper.getInstance(context).getJidByWorkPager(context, sipAccount);
                        if (TextUtils.isEmpty(jid)) {
                            jid = LocalContactStore.getInstance(context).getJidByPhoneNum(callNumber);
                            if (TextUtils.isEmpty(jid)) {
                                jid = callNumber;
                            }
                        }
                    }
                    JeLog.i(TAG, "------processConferenceMemberState jid: " + jid);

                    // The name lookup uses the jid resolved above, so when that jid fell back to
                    // the call number, the vcard and contact lookups are made with the number.
                    String mName = name;
                    if (TextUtils.isEmpty(name)) {
                        JeLog.d(TAG, "name is null looking for vcard ");
                        mName = VcardHelper.getInstance(context).getNickName(jid);
                        if (TextUtils.isEmpty(mName)) {
                            JeLog.d(TAG, "name is null looking for localcontact ");
                            mName = LocalContactStore.getInstance(context).getNameByJidOrContactId(jid);
                        }
                    }

                    memberInfo.setJid(jid);
                    memberInfo.setName(mName);
                    memberInfo.setMobile(mobileNumber);
                    // role, id and state must be present and numeric; a missing attribute makes
                    // Integer.valueOf(null) throw NumberFormatException.
                    memberInfo.setRole(Integer.valueOf(role));
                    if (TextUtils.isEmpty(sipAccount)) {
                        sipAccount = "";
                    }

                    memberInfo.setSip(sipAccount);
                    memberInfo.setMemberId(Integer.valueOf(id));
                    memberInfo.setStatus(Integer.valueOf(state));
                    // -1 stands for "no error code" when the attribute is missing or empty.
                    if (TextUtils.isEmpty(errorCode)) {
                        memberInfo.setErrorCode(-1);
                    } else {
                        memberInfo.setErrorCode(Integer.valueOf(errorCode));
                    }

                    PhoneNum phone = new PhoneNum(callNumber, 1);
                    memberInfo.setPhone(phone);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Only the closing conferenceMemberState ends the loop; closing tags of the inner
                // elements pass through.
                if (parser.getName().equals("conferenceMemberState")) {
                    ext.setMemberInfo(memberInfo);
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Same read-until-closing-tag pattern as parseMemberState. The serial and id are written to
     * ext as they are read, with no wrapper object to attach at the end.
     */
    public void parseConferenceState(XmlPullParser parser, ConferenceStateExtension ext) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("serialNumber")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        ext.setSerialNumber(parser.getText());
                    }
                } else if (parser.getName().equals("conferenceId")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        ext.setConferenceId(parser.getText());
                    }
                } else if (parser.getName().equals("state")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // parseInt throws on empty or non-numeric text, and the exception
                        // propagates out of parseExtension.
                        ext.setState(Integer.parseInt(parser.getText()));
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("conferenceState")) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Collects conference properties and a participant list in local objects; ext receives them
     * only when conferenceOver closes, so truncated input leaves ext without a property.
     */
    public void parseConferenceOver(XmlPullParser parser, ConferencePropertyExtension ext) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        ConferenceProperty confProperty = new ConferenceProperty();
        List<ConfMemberInfo> listMembers = new ArrayList<ConfMemberInfo>();

        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("conferenceId")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        confProperty.setConfId(parser.getText());
                    }
                } else if (parser.getName().equals("serialNumber")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        confProperty.setConfSerial(parser.getText());
                    }
                } else if (parser.getName().equals("chairman")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        confProperty.setChairMan(parser.getText());
                    }
                } else if (parser.getName().equals("confWireNumber")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        confProperty.setConfWireNumber(parser.getText());
                    }
                } else if (parser.getName().equals("subject")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        confProperty.setConfTitle(parser.getText());
                    }
                } else if (parser.getName().equals("startTime")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // The text is converted by DateUtils.toTime and stored as the decimal
                        // string of the returned long.
                        long startNowTime = DateUtils.toTime(parser.getText());
                        confProperty.setStartNowTime(String.valueOf(startNowTime));
                        // Concatenates the start time string with the serial read so far, so the
                        // result depends on serialNumber appearing before startTime. Example: a
                        // start time of 1000 and serial "S7" give "10001S7"? No: "1000" + "S7"
                        // gives "1000S7".
                        confProperty.setLocalConfSerial("" + confProperty.getStartNowTime() + confProperty.getConfSerial());
                    }
                } else if (parser.getName().equals("endTime")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        long stopTime = DateUtils.toTime(parser.getText());
                        confProperty.setEndTime(String.valueOf(stopTime));
                    }
                } else if (parser.getName().equals("durationSeconds")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // durationSeconds must be a whole number; Long.parseLong throws otherwise.
                        confProperty.setHowLong(Long.parseLong(parser.getText()));
                    }
                } else if (parser.getName().equals("participators")) {
                    // Inner loop on the same parser consumes the whole participators element. When
                    // it breaks on that closing tag, the outer loop's next call continues after
                    // participators.
                    int eventType1 = parser.next();
                    do {
                        if (eventType1 == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("participator")) {
                                ConfMemberInfo memberInfo = new ConfMemberInfo();
                                // The id is parsed before anything else, so a missing or
                                // non-numeric id throws before this member is built.
                                int id = Integer.parseInt(parser.getAttributeValue("", "id"));

                                String jid = parser.getAttributeValue("", "jid");
                                String name = parser.getAttributeValue("", "name");
                                String sipAccount = parser.getAttributeValue("", "sipAccount");
                                String callNumber = parser.getAttributeValue("", "callNumber");

                                // Same jid resolution order as parseMemberState: attribute, vcard
                                // by sipAccount, local contact by callNumber, then callNumber
                                // itself.
                                if (TextUtils.isEmpty(jid)) {
                                    jid = VcardHelper.getInstance(context).getJidByWorkPager(context, sipAccount);
                                    if (TextUtils.isEmpty(jid)) {
                                        jid = LocalContactStore.getInstance(context).getJidByPhoneNum(callNumber);
                                        if (TextUtils.isEmpty(jid)) {
                                            jid = callNumber;
                                        }
                                    }
                                }
                                JeLog.i(TAG, "------processConferenceOver jid: " + jid);

                                String mName = name;
                                if (TextUtils.isEmpty(name)) {
                                    JeLog.d(TAG, "name is null looking for vcard ");
                                    mName = VcardHelper.getInstance(context).getNickName(jid);
                                    if (TextUtils.isEmpty(mName)) {
                                        JeLog.d(TAG, "name is null looking for localcontact ");
                                        mName = LocalContactStore.getInstance(context).getNameByJidOrContactId(jid);
                                    }
                                }

                                memberInfo.setMemberId(id);
                                memberInfo.setJid(jid);
                                PhoneNum phone = new PhoneNum(callNumber, 1);
                                memberInfo.setPhone(phone);
                                // sipAccount is stored as read, possibly null, whereas
                                // parseMemberState replaces an empty value with an empty string.
                                memberInfo.setSip(sipAccount);
                                memberInfo.setName(mName);
                                // state and role are read straight from the attributes and parsed;
                                // either one missing or non-numeric throws NumberFormatException.
                                memberInfo.setStatus(Integer.parseInt(parser.getAttributeValue("", "state")));
                                memberInfo.setRole(Integer.parseInt(parser.getAttributeValue("", "role")));

                                String errorCode = parser.getAttributeValue("", "errorCode");
                                if (TextUtils.isEmpty(errorCode)) {
                                    memberInfo.setErrorCode(-1);
                                } else {
                                    memberInfo.setErrorCode(Integer.valueOf(errorCode));
                                }

                                // Members are added in document order, and every participator
                                // element gets its own entry.
                                listMembers.add(memberInfo);
                            }
                        } else if (eventType1 == XmlPullParser.END_TAG) {
                            if (parser.getName().equals("participators")) {
                                break;
                            }
                        }
                        eventType1 = parser.next();
                    } while (eventType1 != XmlPullParser.END_DOCUMENT);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Attaching the list and the property only here means a conferenceOver element
                // that never closes yields a ConferencePropertyExtension with no property set.
                if (parser.getName().equals("conferenceOver")) {
                    confProperty.setListMemberInfo(listMembers);

                    ext.setConferenceProperty(confProperty);
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Reads the password element's text into setData and the conferenceEnabled flag. Other child
     * elements are skipped until updatePrivacySipConfig closes.
     */
    public void parsePrivacySipConfig(XmlPullParser parser, CtiExtension ext) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("password")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        ext.setData(parser.getText());
                    }
                } else if (parser.getName().equals("conferenceEnabled")) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // text gives false.
                        ext.setEnabled(Boolean.valueOf(parser.getText()));
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("updatePrivacySipConfig")) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

}
