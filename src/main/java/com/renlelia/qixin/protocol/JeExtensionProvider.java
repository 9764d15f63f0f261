/*
 * Turns an incoming jeExtension IQ payload into one of several typed IQ objects by walking an
 * XmlPullParser. parseIQ skips the jeExtension wrapper, hands the first recognised child element
 * to the matching parse method, records which kind it parsed in parsedType, and returns the
 * matching IQ, or a CtiEmptyIQ when the wrapper closes with no recognised child. Each parse method
 * advances the same parser up to its own closing tag and fills the IQ it was handed;
 * parseSipConfig instead fills the sipConfig field kept on the provider. Conference member lookups
 * use the Context given at construction to resolve jids and names from vCards and local contacts.
 */
package com.renlelia.qixin.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.utils.DateUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JeExtensionProvider implements IQProvider {

    private final static String TAG = JeExtensionProvider.class.getSimpleName();

    /**
     * Selects which IQ parseIQ returns: -1 for the empty IQ, 0 to 6 for the branches of the
     * dispatch loop. As a field it keeps its value after a parseIQ call ends.
     */
    private int parsedType = -1;

    /**
     * One SipConfigIQ is reused for every getPrivacySipConfig payload on this provider and
     * returned each time; parseSipConfig only overwrites fields present in the incoming XML, so
     * absent ones keep values from an earlier payload.
     */
    SipConfigIQ sipConfig = new SipConfigIQ();
    /**
     * Context handed to VcardHelper and LocalContactStore when a participator arrives without a
     * jid or name.
     */
    private Context context3;



    public JeExtensionProvider(Context context) {
        super();
        this.context3 = context;
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws java.io.IOException,
            ParseException, XmlPullParserException {

        // Every candidate result is created fresh on each call, but only the one picked by
        // parsedType is returned; sipConfig is the exception and lives on the provider.
        CreateConferenceIQ createConferenceIq = new CreateConferenceIQ();
        QueryConferenceIQ queryConferenceIq = new QueryConferenceIQ();
        QueryConfIQ queryConfIq = new QueryConfIQ();

        QueryConfCountIQ queryConfCountIq = new QueryConfCountIQ();
        QueryOwnConfIQ queryOwnConfIq = new QueryOwnConfIQ();
        PrivacyConfigIQ privacyConfigIq = new PrivacyConfigIQ();

        // The current event is examined first, before any next(), so a jeExtension start tag the
        // parser already sits on is seen by the loop.
        int eventType = parser.getEventType();

        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("jeExtension")) {
                    eventType = parser.next();
                    // A continue in a do-while jumps to the loop condition, so the event just read
                    // is examined on the next pass without the bottom next() stepping over it.
                    continue;
                } else if (parser.getName().equals("createConference")) {
                    // Each recognised child hands the parser to its parse method, which consumes
                    // up to that child's closing tag; break then ends the scan, so nothing after
                    // that child is read here.
                    parseCreateConference(parser, createConferenceIq);
                    parsedType = 0;
                    break;
                } else if (parser.getName().equals("queryConference")) {
                    parseQueryConference(parser, queryConferenceIq);
                    parsedType = 1;
                    break;
                } else if (parser.getName().equals("getPrivacySipConfig")) {
                    parseSipConfig(parser);
                    parsedType = 2;
                    break;
                } else if (parser.getName().equals("queryConf")) {
                    parseQueryConf(parser, queryConfIq);
                    parsedType = 3;
                    break;
                }
                else if (parser.getName().equals("queryConfCount")) {
                    parseConferenceCount(parser, queryConfCountIq);
                    parsedType = 4;
                    break;
                }
                else if (parser.getName().equals("getPrivacyConfig")) {
                    parsePrivacyConfig(parser, privacyConfigIq);
                    parsedType = 5;
                    break;
                }
                else if (parser.getName().equals("queryOwn")) {
                    parseQueryOwn(parser, queryOwnConfIq);
                    parsedType = 6;
                    break;
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                // Reaching the wrapper's closing tag with no recognised child selects the empty
                // IQ.
                if (parser.getName().equals("jeExtension")) {
                    parsedType = -1;
                    break;
                }
            }
            // Any other element, text or end tag is passed over.
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);

        IQ retIq = null;

        // parsedType is only ever assigned values from -1 to 6, so one case always sets retIq.
        switch (parsedType) {
            case -1:
            {
                retIq = new CtiEmptyIQ();
            }
                break;
            case 0:
            {
                retIq = createConferenceIq;
            }
                break;
            case 1:
            {
                retIq = queryConferenceIq;
            }
                break;
            case 2:
            {
                retIq = sipConfig;
            }
                break;
            case 3:
            {
                retIq = queryConfIq;
            }
                break;
            case 4:
            {
                retIq = queryConfCountIq;
            }
                break;
            case 5:
            {
                retIq = privacyConfigIq;
            }
                break;
            case 6:
            {
                retIq = queryOwnConfIq;
            }
                break;
        }

        return retIq;
    }

    /**
     * Parses a createConference element into the given CreateConferenceIQ.
     */
    public void parseCreateConference(XmlPullParser parser,
                                      CreateConferenceIQ createConferenceIq) throws IOException,
            XmlPullParserException {

        // The first next() moves past the createConference start tag that parseIQ left the parser
        // on.
        int eventType = parser.next();
        ConferenceProperty confProperty = new ConferenceProperty();
        // Members collected here are attached to confProperty, and confProperty to the IQ, only
        // when the closing createConference tag is reached.
        List<ConfMemberInfo> listConfMemberInfo = new ArrayList<ConfMemberInfo>();

        do {
            if (eventType == XmlPullParser.START_TAG) {

                if (parser.getName().equals("serialNumber")) {
                    // Each scalar child is read as the next event; an empty element yields END_TAG
                    // instead of TEXT, so the setter is not called, and the bottom next() then
                    // steps past the child's closing tag.
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        createConferenceIq.setSerialNumber(parser.getText());
                    }

                } else if (parser.getName().equals("conferenceId")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        // The conferenceId text is stored through setConferenceSipAccount, and
                        // confWireNumber below through setHostName.
                        createConferenceIq.setConferenceSipAccount(parser
                                .getText());
                    }
                }else if(parser.getName().equals("chatRoomId")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT) {
                        createConferenceIq.setChatRoomId(parser.getText());
                    }

                }
                else if (parser.getName().equals("confWireNumber")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        createConferenceIq.setHostName(parser.getText());
                    }

                } else if (parser.getName().equals("participators")) {
                    eventType = parser.next();
                    // getName() is null on TEXT events, so the loop runs through whitespace and
                    // stops at the next tag named participators, normally its closing tag.
                    while (!"participators".equals(parser.getName())) {
                        if (eventType == XmlPullParser.START_TAG
                                && parser.getName().equals("participator")) {
                            ConfMemberInfo newConfMemberInfo = new ConfMemberInfo();
                            try {
                                // A missing id attribute or non-numeric id throws
                                // NumberFormatException, which is logged here, so the member is
                                // still added with its default id.
                                newConfMemberInfo.setMemberId(Integer
                                        .parseInt(parser.getAttributeValue("",
                                                "id")));
                            } catch (NumberFormatException e) {
                                JeLog.stackTrace(TAG, e);
                            }
                            String newMemberJid = parser.getAttributeValue("", "jid");
                            String newMemberCallNumber = parser.getAttributeValue("","callNumber");
                            String sip = parser.getAttributeValue("","sipAccount");

                            // Jid fallback chain: the jid attribute, then a vCard whose work pager
                            // equals the sipAccount, then a local contact with the call number,
                            // then the call number itself. Example: no jid, sipAccount 1001
                            // unknown to both stores, callNumber 2001 gives jid 2001.
                            if (TextUtils.isEmpty(newMemberJid)) {
                                // first try workPager , which is sip Account
                                newMemberJid = VcardHelper.getInstance(context3).getJidByWorkPager(context3, sip);
                                if (TextUtils.isEmpty(newMemberJid)) {
                                    //try phone number mapping
                                    newMemberJid = LocalContactStore.getInstance(context3).getJidByPhoneNum(newMemberCallNumber);

                                    /* at the end give the call number */
                                    if (TextUtils.isEmpty(newMemberJid)) {
                                        newMemberJid = newMemberCallNumber;
                                    }
                                }
                            }

                            JeLog.i(TAG, "------processCreateConf jid: " + newMemberJid);

                            String name = parser.getAttributeValue("", "name");
                            // The name falls back the same way: the name attribute, then the vCard
                            // nickname for the resolved jid, then the local contact name for it;
                            // it can still end up empty.
                            if (TextUtils.isEmpty(name)) {
                                JeLog.d(TAG, "name is null looking for vcard ");
                                name = VcardHelper.getInstance(context3).getNickName(newMemberJid);
                                if (TextUtils.isEmpty(name)) {
                                    JeLog.d(TAG, "name is null looking for localcontact ");
                                    name = LocalContactStore.getInstance(context3).getNameByJidOrContactId(newMemberJid);
                                }
                            }
                            newConfMemberInfo.setJid(newMemberJid);
                            newConfMemberInfo.setName(name);
                            newConfMemberInfo.setMobile(parser.getAttributeValue("", "mobile"));
                            newConfMemberInfo.setSip(parser.getAttributeValue("", "sipAccount"));
                            // The phone keeps the raw callNumber attribute even when the jid was
                            // resolved from it.
                            newConfMemberInfo.setPhone(new PhoneNum(parser.getAttributeValue("", "callNumber"), 1));

                            // state and role share one try block, so a missing or bad state also
                            // leaves the role unset, and the chairman check below then sees the
                            // member's default role.
                            try {
                                newConfMemberInfo.setStatus(Integer.parseInt(parser.getAttributeValue("", "state")));
                                newConfMemberInfo.setRole(Integer.parseInt(parser.getAttributeValue("", "role")));
                            } catch (NumberFormatException e) {
                                JeLog.stackTrace(TAG, e);
                            }

                            // role 2 marks the chairman
                            if(newConfMemberInfo.getRole() == 2) {
                                // When several participators have role 2, the last one read
                                // becomes the chairman.
                                confProperty.setChairMan(newConfMemberInfo.getJid());
                            }

                            listConfMemberInfo.add(newConfMemberInfo);
                        }
                        eventType = parser.next();
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("createConference")) {
                    // If the document ends before this closing tag, the IQ never receives a
                    // ConferenceProperty.
                    confProperty.setListMemberInfo(listConfMemberInfo);
                    createConferenceIq.setConferenceProperty(confProperty);
                    return;
                }

            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Parses a queryConference element into the given QueryConferenceIQ.
     */

    public void parseQueryConference(XmlPullParser parser,
                                            QueryConferenceIQ queryConferenceIq) throws IOException,
            XmlPullParserException {

        // Same scan as parseCreateConference, but scalar values go into confProperty instead of
        // onto the IQ, and participator numbers are parsed without a guard, so a missing or
        // non-numeric id, state or role throws NumberFormatException out of parseIQ.
        int eventType = parser.next();
        ConferenceProperty confProperty = new ConferenceProperty();
        List<ConfMemberInfo> listConfMemberInfo = new ArrayList<ConfMemberInfo>();
        do {
            if (eventType == XmlPullParser.START_TAG) {


                if (parser.getName().equals("serialNumber")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        confProperty.setConfSerial(parser.getText());
                    }

                } else if (parser.getName().equals("conferenceId") || parser.getName().equals("confId")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {

                        confProperty.setConfId(parser.getText());
                    }

                } else if (parser.getName().equals("type")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        // Non-numeric type text throws NumberFormatException out of the parse.
                        confProperty.setConfType(Integer.parseInt(parser
                                .getText()));
                    }
                } else if (parser.getName().equals("confWireNumber")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        confProperty.setConfWireNumber(parser.getText());
                    }
                } else if (parser.getName().equals("subject")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {

                        confProperty.setConfTitle(parser.getText());
                    }
                } else if (parser.getName().equals("chairman")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        // The chairman text is kept as the chairman number; the chairman jid is
                        // set separately from any role-2 participator.
                        confProperty.setChairManNum(parser.getText());
                    }
                }
                else if (parser.getName().equals("chatRoomId") ) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        // chatRoomId is stored as the EIM group of the conference.
                        confProperty.setEimGroup(parser.getText());
                    }
                }
                else if(parser.getName().equals("version") ) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        confProperty.setVersion(Integer.valueOf(parser.getText()));
                    }
                }
                else if (parser.getName().equals("participators")) {
                    eventType = parser.next();
                    while (!"participators".equals(parser.getName())) {
                        if (eventType == XmlPullParser.START_TAG
                                && parser.getName().equals("participator")) {
                            ConfMemberInfo newConfMemberInfo = new ConfMemberInfo();

                            newConfMemberInfo.setMemberId(Integer
                                    .parseInt(parser.getAttributeValue("", "id")));

                            // Attributes are read once into locals; sip and cellNumber serve both
                            // the jid lookups and the stored member fields.
                            String jid = parser.getAttributeValue("", "jid");
                            String sip = parser.getAttributeValue("", "sipAccount");
                            String cellNumber = parser.getAttributeValue("", "callNumber");
                            String name = parser.getAttributeValue("", "name");

                            if(TextUtils.isEmpty(jid)) {
                                // first try workPager , which is sip Account
                                jid = VcardHelper.getInstance(context3).getJidByWorkPager(context3, sip);
                                if(TextUtils.isEmpty(jid)) {
                                    //try phone number mapping
                                    jid = LocalContactStore.getInstance(context3).getJidByPhoneNum(cellNumber);

                                    /* at the end give the call number */
                                    if(TextUtils.isEmpty(jid)) {
                                        // Example: no jid, sipAccount with no vCard match,
                                        // callNumber 2001 with no contact match gives jid 2001.
                                        jid = cellNumber;
                                    }
                                }
                            }
                            JeLog.i(TAG,"------processQueryConference jid: " + jid);
                            if(TextUtils.isEmpty(name)) {
                                JeLog.d(TAG, "name is null looking for vcard ");
                                name = VcardHelper.getInstance(context3).getNickName(jid);
                                if(TextUtils.isEmpty(name)) {
                                    JeLog.d(TAG, "name is null looking for localcontact ");
                                    name = LocalContactStore.getInstance(context3).getNameByJidOrContactId(jid);
                                }
                            }
                            newConfMemberInfo.setJid(jid);
                            newConfMemberInfo.setName(name);
                            newConfMemberInfo.setMobile(parser.getAttributeValue(
                                    "", "mobile"));
                            newConfMemberInfo.setSip(sip);
                            newConfMemberInfo.setPhone(new PhoneNum(cellNumber, 1));
                            newConfMemberInfo.setStatus(Integer.parseInt(parser
                                    .getAttributeValue("", "state")));
                            // The same state value goes on both the member and its phone.
                            newConfMemberInfo.getPhone().setStatus(Integer.parseInt(parser
                                    .getAttributeValue("", "state")));

                            newConfMemberInfo.setRole(Integer.parseInt(parser
                                    .getAttributeValue("", "role")));

                            String err =  parser.getAttributeValue("","errorCode");
                            // A missing or empty errorCode is stored as -1; any other value must
                            // parse as an integer or the parse throws.
                            if(TextUtils.isEmpty(err)) {
                                newConfMemberInfo.setErrorCode(-1);
                            }
                            else {
                            	newConfMemberInfo.setErrorCode(Integer.valueOf(err));
                            }
                            // role 2 marks the chairman
                            if(newConfMemberInfo.getRole() == 2) {
                                // When several participators have role 2, the last one read
                                // becomes the chairman.
                                confProperty.setChairMan(newConfMemberInfo.getJid());
                            }
                            listConfMemberInfo.add(newConfMemberInfo);
                        }
                        eventType = parser.next();
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("queryConference")) {
                    confProperty.setListMemberInfo(listConfMemberInfo);
                    // As with createConference, the property reaches the IQ only when this closing
                    // tag is seen.
                    queryConferenceIq.setConferenceProperty(confProperty);
                    return;
                }

            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Parses a getPrivacySipConfig element into the SIP config IQ.
     */
    public void parseSipConfig(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        // Each recognised child copies its text into one setter on the shared sipConfig; null or
        // empty text is stored as an empty string, and children missing from this payload leave
        // earlier values in place.
        int eventType = parser.next();

        do {
            if (eventType == XmlPullParser.START_TAG) {

                if (parser.getName().equals("sipAccount")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        // Empty elements produce END_TAG rather than TEXT, so the setter is
                        // skipped and the previous value stays.
                        String voceServer = parser.getText();
                        if (voceServer == null || voceServer.equals(""))
                            sipConfig.setVoiceServer("");
                        else
                            sipConfig.setVoiceServer(voceServer);
                    }

                } else if (parser.getName().equals("authAccount")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String videoServer = parser.getText();
                        if (videoServer == null || videoServer.equals(""))
                            sipConfig.setVideoServer("");
                        else
                            sipConfig.setVideoServer(videoServer);
                    }

                } else if (parser.getName().equals("password")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String conferenceServer = parser.getText();
                        if (conferenceServer == null || conferenceServer.equals(""))
                            sipConfig.setConferenceServer("");
                        else
                            sipConfig.setConferenceServer(conferenceServer);
                    }

                } else if (parser.getName().equals("callPrefix")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String registrar = parser.getText();
                        if (registrar == null || registrar.equals(""))
                            sipConfig.setRegistrar("");
                        else
                            sipConfig.setRegistrar(registrar);
                    }

                } else if (parser.getName().equals("sipPort")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String port = parser.getText();
                        if (port == null || port.equals(""))
                            sipConfig.setPort("");
                        else
                            sipConfig.setPort(port);
                    }

                } else if (parser.getName().equals("sipServer")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String user = parser.getText();
                        if (TextUtils.isEmpty(user))
                            sipConfig.setUser("");
                        else
                            sipConfig.setUser(user);
                    }

                } else if (parser.getName().equals("sbcServer")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String transport = parser.getText();
                        if (TextUtils.isEmpty(transport))
                            sipConfig.setTransport("");
                        else
                            sipConfig.setTransport(transport);
                    }

                } else if (parser.getName().equals("state")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String password = parser.getText();
                        if (TextUtils.isEmpty(password))
                            sipConfig.setPassword("");
                        else
                            sipConfig.setPassword(password);
                    }

                } else if (parser.getName().equals("speechCodec")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String displayName = parser.getText();
                        if (TextUtils.isEmpty(displayName))
                            sipConfig.setDisplayName("");
                        else
                            sipConfig.setDisplayName(displayName);
                    }

                } else if (parser.getName().equals("useDTMFInnerFlag")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String outboundProxy = parser.getText();
                        if (TextUtils.isEmpty(outboundProxy))
                            sipConfig.setOutboundProxy("");
                        else
                            sipConfig.setOutboundProxy(outboundProxy);
                    }

                }  else if (parser.getName().equals("conferenceEnabled")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String enabled = parser.getText();
                        // An empty conferenceEnabled counts as enabled; otherwise Boolean.valueOf
                        // gives true only for "true" in any letter case, so "1" or "yes" turn it
                        // off.
                        if (TextUtils.isEmpty(enabled))
                            sipConfig.setEnabled(true);
                        else
                            sipConfig.setEnabled(Boolean.valueOf(enabled));
                    }

                }
            } else if (eventType == XmlPullParser.END_TAG) {

                if (parser.getName().equals("getPrivacySipConfig")) {
                    // Returns on its own closing tag, leaving the parser there for parseIQ.
                    return;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }


    /**
     * get the count for the conference
     */
    public void parseConferenceCount(XmlPullParser parser,QueryConfCountIQ ciq) throws IOException,
            XmlPullParserException {

        // Stores the count child's text as an integer and returns on the closing count tag, so the
        // parser is left inside queryConfCount rather than after it.
        int eventType = parser.next();
            do {
                if(eventType == XmlPullParser.START_TAG) {
                    if(parser.getName().equals("count")) {
                        eventType = parser.next();
                        if(eventType == XmlPullParser.TEXT) {
                            // Empty or non-numeric count text throws NumberFormatException out of
                            // the parse.
                            ciq.setCount(Integer.valueOf(parser.getText()));
                        }
                    }
                }else if (eventType == XmlPullParser.END_TAG) {
                    if(parser.getName().equals("count")) {
                        return;
                    }
                }
                eventType = parser.next();
            }while(eventType != XmlPullParser.END_DOCUMENT);
        }

   /**
    * Fills a PrivacyConfigIQ and its call time limits from the children of getPrivacyConfig,
    * returning on that element's closing tag.
    */
   public void parsePrivacyConfig(XmlPullParser parser , PrivacyConfigIQ piq) throws IOException,
           XmlPullParserException {
       int eventType = parser.next();
       do {
           if(eventType == XmlPullParser.START_TAG) {
               if(parser.getName().equals("isExtCallLimitEnabled")) {
                   // nextText() reads the element's text and leaves the parser on its end tag, so
                   // the bottom next() moves on to the following sibling; Boolean.valueOf gives
                   // false for anything but "true" in any letter case.
                   piq.setEnabled(Boolean.valueOf(parser.nextText()));
               }
               else if(parser.getName().equals("availableMinute")) {
                   // The available minutes are kept as raw text, unlike the per-region minute
                   // limits below.
                   piq.setConfigValue(parser.nextText());
               }
               else if(parser.getName().equals("cityCallLimitEnabled")) {
                   piq.getCallTimeLimit().setLocalCallEnable(Boolean.valueOf(parser.nextText()));
               }
               else if(parser.getName().equals("cityAvailableMinute")) {
                   // Minute limits go through Integer.valueOf, so empty or non-numeric text throws
                   // NumberFormatException out of parseIQ.
                   piq.getCallTimeLimit().setLocalCallMin(Integer.valueOf(parser.nextText()));
               }
               else if(parser.getName().equals("countryCallLimitEnabled")) {
                   piq.getCallTimeLimit().setNationalCallEnable(Boolean.valueOf(parser.nextText()));
               }
               else if(parser.getName().equals("countryAvailableMinute")) {
                   piq.getCallTimeLimit().setNationalCallMin(Integer.valueOf(parser.nextText()));
               }
               else if(parser.getName().equals("internationalCallLimitEnabled")) {
                   piq.getCallTimeLimit().setInternationalCallEnable(Boolean.valueOf(parser.nextText()));
               }
               else if(parser.getName().equals("internationalAvailableMinute")) {
                   piq.getCallTimeLimit().setInternationalCallMin(Integer.valueOf(parser.nextText()));
               }

           }else if (eventType == XmlPullParser.END_TAG) {
               if(parser.getName().equals("getPrivacyConfig")) {
                   return;
               }
           }
           eventType = parser.next();
       }while(eventType != XmlPullParser.END_DOCUMENT);
   }

    /**
     * Parses the conference list of a queryConf element.
     */
    public void parseQueryConf(XmlPullParser parser , QueryConfIQ qciq) throws IOException, ParseException,
            XmlPullParserException {
        // Each conference child is read in full by parseConference, which stops on the conference
        // end tag; the next() that follows steps past it before the conference is added.
        int eventType = parser.next();
        do {
            if(eventType == XmlPullParser.START_TAG && parser.getName().equals("conference")) {
                Conference conf = new Conference();
                parseConference(parser,conf);
                eventType = parser.next();
                // Conferences are added in document order.
                qciq.addConference(conf);
            }
            else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("queryConf")) {
                // Steps past the closing queryConf tag before returning; parseIQ then breaks
                // without reading further.
                parser.next();
                return;
            }
            else {
                // skip any other event so the loop always advances
                eventType = parser.next();
            }

        }while(eventType != XmlPullParser.END_DOCUMENT);
    }

    public void parseQueryOwn(XmlPullParser parser , QueryOwnConfIQ qciq) throws IOException,
            XmlPullParserException {
        // Each conference child is read inline by the inner loop; the outer loop only looks for
        // conference start tags and the closing queryOwn tag.
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("conference")) {
                    Conference conf = new Conference();
                    while(true) {
                        // The inner loop reads every event up to the conference's own end tag;
                        // nextText() leaves each known child on its end tag, and unknown events
                        // are passed over by this next().
                        eventType = parser.next();
                        if(eventType == XmlPullParser.START_TAG && parser.getName().equals("serialNumber")) {
                            conf.setConfSerial(parser.nextText());
                        }
                        else if(eventType == XmlPullParser.START_TAG && parser.getName().equals("conferenceId")) {
                            conf.setConfId(parser.nextText());
                        }
                        else if(eventType == XmlPullParser.START_TAG && parser.getName().equals("subject")) {
                            conf.setConfTitle(parser.nextText());
                        }
                        else if(eventType == XmlPullParser.START_TAG && parser.getName().equals("type")) {
                            // type, state and duration go through Integer.parseInt, so non-numeric
                            // text throws NumberFormatException out of the parse.
                            conf.setType(Integer.parseInt(parser.nextText()));
                        }else if(eventType == XmlPullParser.START_TAG && parser.getName().equals("chairman")) {
                            conf.setChairMan(parser.nextText());
                        }else if(eventType == XmlPullParser.START_TAG && parser.getName().equals("state")) {
                            conf.setStatus(Integer.parseInt(parser.nextText()));
                        }else if(eventType == XmlPullParser.START_TAG && parser.getName().equals("confWireNumber")) {
                            conf.setConfWireNumber(parser.nextText());
                        }else if(eventType == XmlPullParser.START_TAG && parser.getName().equals("startTime")) {
                            // startTime text is converted by DateUtils.toTimestamp, while
                            // parseConference parses its times with dateFormat.
                            conf.setStartTime(DateUtils.toTimestamp(parser.nextText()));

                        }else if(eventType == XmlPullParser.START_TAG && parser.getName().equals("duration")) {
                            conf.setDuration(Integer.parseInt(parser.nextText()));
                        }else if(eventType == XmlPullParser.START_TAG && parser.getName().equals("onlineCount")) {
                            conf.setOnlineState(parser.nextText());
                        }else if(eventType == XmlPullParser.START_TAG && parser.getName().equals("isAskPWD")) {
                            // isAskPWD is read only so that its text is consumed; the value is not
                            // stored.
                            parser.nextText();
                        }
                        else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("conference")) {
                            // The conference is added only once its end tag is reached.
                            qciq.addConference(conf);
                            break;
                        }

                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("queryOwn")) {

                    return;
                }

            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Reads one conference element, from just after its start tag up to its end tag, into a
     * Conference; parseQueryConf calls it for each conference child.
     */
    private void parseConference(XmlPullParser parser , Conference cciq) throws IOException, ParseException,
            XmlPullParserException {

        int eventType = parser.next();
        do {
            if(eventType == XmlPullParser.START_TAG) {
                if(parser.getName().equals("confId")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT) {
                        cciq.setConfId(parser.getText());
                    }

                }
                else if(parser.getName().equals("serialNumber")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT) {
                        cciq.setConfSerial(parser.getText());
                    }

                }
                else if(parser.getName().equals("status")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT) {
                        // status 4 is stored as 3
                        int state = Integer.parseInt(parser.getText());
                        // Any other status passes through as parsed, so 2 stays 2 while 4 becomes
                        // 3; non-numeric text throws NumberFormatException.
                        cciq.setStatus(state == 4 ? 3 : Integer.parseInt(parser.getText()));
                    }

                }
                else if(parser.getName().equals("theme")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT) {
                        cciq.setConfTitle(parser.getText());
                    }

                }
                else if(parser.getName().equals("realStartTime")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT) {
                        // The pattern ends in a literal Z, so the zone is set to UTC to read the
                        // time as UTC; the start time is stored as epoch milliseconds in text,
                        // e.g. 1970-01-01T00:00:01.000Z becomes "1000". Text that does not match
                        // the pattern throws ParseException.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        cciq.setStartTime(String.valueOf(dateFormat.parse(parser.getText()).getTime()));

                    }
                }
                else if(parser.getName().equals("duration")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT) {
                        cciq.setDuration(Integer.parseInt(parser.getText()));

                    }
                }
                else if(parser.getName().equals("endTime")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT) {
                        // The end time is converted the same way, to epoch milliseconds as text.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        cciq.setEndTime(String.valueOf(dateFormat.parse(parser.getText()).getTime()));
                    }

                }
                else if(parser.getName().equals("participators")) {
                    eventType = parser.next();
                    // Collects each participator's sipAccount, callNumber and role until the
                    // participators end tag; role is parsed without a guard, so a missing role
                    // throws NumberFormatException.
                    do {
                        if(eventType == XmlPullParser.START_TAG && parser.getName().equals("participator")) {
                            ConfMemberInfo cmf = new ConfMemberInfo();
                            cmf.setSip(parser.getAttributeValue("", "sipAccount"));
                            cmf.setPhone(new PhoneNum(parser.getAttributeValue("","callNumber"), 1));
                            cmf.setRole(Integer.parseInt(parser.getAttributeValue("","role")));
                            cciq.addConfMember(cmf);

                        }else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("participators")) {
                            break;
                        }
                        eventType = parser.next();

                    }while(eventType != XmlPullParser.END_DOCUMENT);

                }


            }
            else if(eventType == XmlPullParser.END_TAG) {
                if(parser.getName().equals("conference")) {
                    // Returning on the conference end tag leaves the parser there, which
                    // parseQueryConf relies on before its own next().
                    return;
                }


            }
            eventType = parser.next();
        }while(eventType != XmlPullParser.END_DOCUMENT);
    }


    /**
     * One formatter is shared by all parseConference calls on this provider; each use sets its
     * zone to UTC just before parsing.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

}
