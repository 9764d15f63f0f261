/*
 * Turns a server event element into one of several packet-extension objects, choosing the object
 * type by the first recognised child of the jeEvent wrapper. parseExtension walks the pull parser
 * and skips the wrapper. On a known child name it records a code in the messageType field, creates
 * the matching event object and hands the parser to a per-element helper. Each helper steps past
 * its element's start tag, copies attributes of the tenement, user, admin or operator children it
 * knows into the event, and returns on the element's own end tag. A final switch on messageType
 * picks which local to return, so the code set for a tag and the object created for it must stay
 * paired.
 */
package com.renlelia.qixin.protocol;

import android.util.Log;

import com.renlelia.qixin.service.JeLog;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The only state carried between calls is messageType. Every event object is a fresh local of a
 * single parseExtension call, so nothing parsed in one call ends up in a later call's result.
 */
public class TenementExtensionProvider implements PacketExtensionProvider {

    /**
     * Simple class name, used as the tag for both the Android log line and the JeLog warning in
     * parseExtension.
     */
    private static final String TAG = TenementExtensionProvider.class.getSimpleName();
    
    /**
     * Codes only need to be distinct. Each recognised tag writes one, and the switch at the end of
     * parseExtension reads it to decide which local to return. The starting value -1 matches no
     * case, and doUpdateVCard has no code of its own.
     */
    private static final int MESSAGE_TYPE_REMOVE_MEMBER = 0;
    private static final int MESSAGE_TYPE_INVITE = 1;
    private static final int MESSAGE_TYPE_DO_INVITE = 2;
    private static final int MESSAGE_TYPE_CANCEL_INVITE = 3;
    private static final int MESSAGE_TYPE_DO_CANCEL_INVITE = 4;
    private static final int MESSAGE_TYPE_ACCEPT_INVITE = 5;
    private static final int MESSAGE_TYPE_DO_ACCEPT_INVITE = 6;
    private static final int MESSAGE_TYPE_REFUSE_INVITE = 7;
    private static final int MESSAGE_TYPE_DO_REFUSE_INVITE = 8;
    private static final int MESSAGE_TYPE_AS_ADMIN = 9;
    private static final int MESSAGE_TYPE_LOSE_ADMIN = 10;
    private static final int MESSAGE_TYPE_LOCK_USER = 11;
    private static final int MESSAGE_TYPE_UPDATE_TENEMENT = 12;
    private static final int MESSAGE_TYPE_CREATE_TENEMENT = 13;
    private static final int MESSAGE_TYPE_DELETE_TENEMENT = 14;
    private static final int MESSAGE_TYPE_EXIT_TENEMENT = 15;
    private static final int MESSAGE_TYPE_DO_EXIT_TENEMENT = 16;
    private static final int MESSAGE_TYPE_VCARD_UPDATED = 17;
    
    // Kept across calls; stays unchanged when no known message is found
    private int messageType = -1;
    
    public TenementExtensionProvider() {
    }

    /**
     * Returns the event object for the first recognised child of jeEvent, or null when none is
     * recognised. The parser may start on the wrapper or directly on a child tag. For a child with
     * a helper, the parser is left on that child's end tag, or at end of input if the child never
     * closes. For lockUser, doUpdateVCard and unknown tags it is left on their start tag. Nothing
     * after the first matched child is read.
     */
    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // One local per message kind, all null at the start of each call. Only the local for the
        // matched tag is assigned, and the switch below returns that one.
        OrgEvent orgEvent = null;
        TenementEvent tenementEvent = null;
        TenementUserListEvent userListevent = null;
        TenementEvent2 tenementEvent2 = null;
        TenementUserEvent2 userEvent2 = null;
        TenementUserEvent tenementEvent3 = null;
        TenementAdminEvent adminEvent = null;
        OrgMemberEvent orgMemberEvent = null;
        TenementOperationEvent operationEvent = null;
        TenementExtension extension2 = null;
        TenementIdEvent idEvent = null;
        EmptyOrgEvent emptyOrgEvent = null;
        TenementIdExtension idExtension = null;
        TenementDetailEvent detailEvent = null;
        TenementBasicEvent basicEvent = null;
        TenementUserPairEvent userPairEvent = null;
        TenementOperatorEvent operatorEvent = null;
        UserVersionExtension userVersionExtension = null;

        // Begins from the current event instead of calling next(). A parser already positioned on
        // a child start tag such as invite is therefore handled at once rather than skipped.
        int i = parser.getEventType();
        do {
            if (i == XmlPullParser.START_TAG) {
                // Nothing is read from the jeEvent wrapper itself; only its children are matched.
                if (!parser.getName().equals("jeEvent")) {
                    if (parser.getName().equals("removeMember")) {
                        this.messageType = MESSAGE_TYPE_REMOVE_MEMBER;
                        orgEvent = new OrgEvent();
                        parseRemoveMember(parser, orgEvent);
                        // This break leaves the do-while, not just the if, so only the first
                        // recognised child is parsed. Any later sibling inside jeEvent is never
                        // visited. The same holds for every branch below.
                        break;
                    }
                    if (parser.getName().equals("invite")) {
                        this.messageType = MESSAGE_TYPE_INVITE;
                        tenementEvent = new TenementEvent();
                        parseInvite(parser, tenementEvent);
                        break;
                    }
                    if (parser.getName().equals("doInvite")) {
                        this.messageType = MESSAGE_TYPE_DO_INVITE;
                        userListevent = new TenementUserListEvent();
                        parseDoInvite(parser, userListevent);
                        break;
                    }
                    if (parser.getName().equals("cancelInvite")) {
                        this.messageType = MESSAGE_TYPE_CANCEL_INVITE;
                        tenementEvent2 = new TenementEvent2();
                        parseCancelInvite(parser, tenementEvent2);
                        break;
                    }
                    if (parser.getName().equals("doCancelInvite")) {
                        this.messageType = MESSAGE_TYPE_DO_CANCEL_INVITE;
                        userEvent2 = new TenementUserEvent2();
                        parseDoCancelInvite(parser, userEvent2);
                        break;
                    }
                    if (parser.getName().equals("acceptInvite")) {
                        this.messageType = MESSAGE_TYPE_ACCEPT_INVITE;
                        tenementEvent3 = new TenementUserEvent();
                        parseAcceptInvite(parser, tenementEvent3);
                        break;
                    }
                    if (parser.getName().equals("doAcceptInvite")) {
                        this.messageType = MESSAGE_TYPE_DO_ACCEPT_INVITE;
                        adminEvent = new TenementAdminEvent();
                        parseDoAcceptInvite(parser, adminEvent);
                        break;
                    }
                    if (parser.getName().equals("refuseInvite")) {
                        this.messageType = MESSAGE_TYPE_REFUSE_INVITE;
                        orgMemberEvent = new OrgMemberEvent();
                        parseRefuseInvite(parser, orgMemberEvent);
                        break;
                    }
                    if (parser.getName().equals("doRefuseInvite")) {
                        this.messageType = MESSAGE_TYPE_DO_REFUSE_INVITE;
                        operationEvent = new TenementOperationEvent();
                        parseDoRefuseInvite(parser, operationEvent);
                        break;
                    }
                    if (parser.getName().equals("asAdmin")) {
                        this.messageType = MESSAGE_TYPE_AS_ADMIN;
                        extension2 = new TenementExtension();
                        parseAsAdmin(parser, extension2);
                        break;
                    }
                    if (parser.getName().equals("loseAdmin")) {
                        this.messageType = MESSAGE_TYPE_LOSE_ADMIN;
                        idEvent = new TenementIdEvent();
                        parseLoseAdmin(parser, idEvent);
                        break;
                    }
                    if (parser.getName().equals("lockUser")) {
                        this.messageType = MESSAGE_TYPE_LOCK_USER;
                        // lockUser gets an empty event with no helper. Its attributes and children
                        // are not read, and the parser stays on its start tag.
                        emptyOrgEvent = new EmptyOrgEvent();
                        break;
                    }
                    if (parser.getName().equals("updateTenement")) {
                        this.messageType = MESSAGE_TYPE_UPDATE_TENEMENT;
                        idExtension = new TenementIdExtension();
                        parseUpdateTenement(parser, idExtension);
                        break;
                    }
                    // doUpdateVCard is only logged and messageType is not written. The switch
                    // therefore sees whatever value an earlier call left, and because this call's
                    // locals are all still null, the result is null.
                    if (parser.getName().equals("doUpdateVCard")) {
                        Log.d(TAG, "get a Message: [doUpdateVCard]");
                        break;
                    }
                    if (parser.getName().equals("createTenement")) {
                        this.messageType = MESSAGE_TYPE_CREATE_TENEMENT;
                        detailEvent = new TenementDetailEvent();
                        parseCreateTenement(parser, detailEvent);
                        break;
                    }
                    if (parser.getName().equals("deleteTenement")) {
                        this.messageType = MESSAGE_TYPE_DELETE_TENEMENT;
                        basicEvent = new TenementBasicEvent();
                        parseDeleteTenement(parser, basicEvent);
                        break;
                    }
                    if (parser.getName().equals("exitTenement")) {
                        this.messageType = MESSAGE_TYPE_EXIT_TENEMENT;
                        userPairEvent = new TenementUserPairEvent();
                        parseExitTenement(parser, userPairEvent);
                        break;
                    }
                    if (parser.getName().equals("doExitTenement")) {
                        this.messageType = MESSAGE_TYPE_DO_EXIT_TENEMENT;
                        operatorEvent = new TenementOperatorEvent();
                        parseDoExitTenement(parser, operatorEvent);
                        break;
                    }
                    if (parser.getName().equals("vCardUpdated")) {
                        // vCardUpdated is matched separately from doUpdateVCard above; only this
                        // tag produces an object.
                        this.messageType = MESSAGE_TYPE_VCARD_UPDATED;
                        userVersionExtension = new UserVersionExtension();
                        parseVCardUpdated(parser, userVersionExtension);
                        break;
                    }
                    // An unrecognised child also ends the scan after logging. As with
                    // doUpdateVCard, no code is set in this call and the method returns null.
                    JeLog.e(TAG, "[WARNNING] got an UNKNOW Message [" + parser.getName() + "]!!!");
                    break;
                } else {
                    // In a do-while, continue jumps straight to the condition. The event just read
                    // is tested for END_DOCUMENT and then examined in the next pass. Falling
                    // through to the advance at the bottom instead would skip the wrapper's first
                    // child.
                    i = parser.next();
                    continue;
                }
            } else if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("jeEvent"))) {
                break;
            }
            // Text, comments and end tags of other elements are passed over here.
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
        
        // Selects the local that belongs to the code written in this call. With a stale code from
        // an earlier call, the matching local is still null; with -1, no case matches. Either way
        // the result is null.
        PacketExtension packetExtension = null;
        switch (messageType) {
        case MESSAGE_TYPE_REMOVE_MEMBER:
            packetExtension = orgEvent;
            break;
        case MESSAGE_TYPE_INVITE:
            packetExtension = tenementEvent;
            break;
        case MESSAGE_TYPE_DO_INVITE:
            packetExtension = userListevent;
            break;
        case MESSAGE_TYPE_CANCEL_INVITE:
            packetExtension = tenementEvent2;
            break;
        case MESSAGE_TYPE_DO_CANCEL_INVITE:
            packetExtension = userEvent2;
            break;
        case MESSAGE_TYPE_ACCEPT_INVITE:
            packetExtension = tenementEvent3;
            break;
        case MESSAGE_TYPE_DO_ACCEPT_INVITE:
            packetExtension = adminEvent;
            break;
        case MESSAGE_TYPE_REFUSE_INVITE:
            packetExtension = orgMemberEvent;
            break;
        case MESSAGE_TYPE_DO_REFUSE_INVITE:
            packetExtension = operationEvent;
            break;
        case MESSAGE_TYPE_AS_ADMIN:
            packetExtension = extension2;
            break;
        case MESSAGE_TYPE_LOSE_ADMIN:
            packetExtension = idEvent;
            break;
        case MESSAGE_TYPE_LOCK_USER:
            packetExtension = emptyOrgEvent;
            break;
        case MESSAGE_TYPE_UPDATE_TENEMENT:
            packetExtension = idExtension;
            break;
        case MESSAGE_TYPE_CREATE_TENEMENT:
            packetExtension = detailEvent;
            break;
        case MESSAGE_TYPE_DELETE_TENEMENT:
            packetExtension = basicEvent;
            break;
        case MESSAGE_TYPE_EXIT_TENEMENT:
            packetExtension = userPairEvent;
            break;
        case MESSAGE_TYPE_DO_EXIT_TENEMENT:
            packetExtension = operatorEvent;
            break;
        case MESSAGE_TYPE_VCARD_UPDATED:
            packetExtension = userVersionExtension;
            break;
        }
        
        // Callers get null whenever no recognised child was found.
        return packetExtension;
    }

    /**
     * Fills a TenementEvent from an invite element: the tenement's id, name, creationDate and
     * userCount, plus the admin's jid and name. A repeated child overwrites the earlier values,
     * and a missing attribute passes null to its setter.
     */
    private void parseInvite(XmlPullParser parser,
            TenementEvent event) throws IOException, XmlPullParserException {
        // Called while the parser sits on the invite start tag, so this first next() moves to the
        // element's content. Every helper below starts the same way.
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    event.setTenementId(parser.getAttributeValue("","id"));
                    event.setTenementName(parser.getAttributeValue("","name"));
                    event.setCreationDate(parser.getAttributeValue("","creationDate"));
                    // Falls back to 0 when userCount is absent or not a base-10 int. "12" gives
                    // 12. "abc", or a missing attribute (parseInt of null), throws
                    // NumberFormatException and leaves 0.
                    int userCount = 0;
                    try {
                        userCount = Integer.parseInt(parser.getAttributeValue("", "userCount"));
                    } catch (NumberFormatException ex) {}
                    // The setter is always called, so the event holds 0 rather than an untouched
                    // value when the attribute is missing.
                    event.setUserCount(userCount);
                } else {
                    if (parser.getName().equals("admin")) {
                        event.setAdminJid(parser.getAttributeValue("","jid"));
                        event.setAdminName(parser.getAttributeValue("","name"));
                    } 
                }
            } else {
                 // Returns on the invite end tag, leaving the parser there for parseExtension. End
                 // tags of the children do not match and are skipped.
                 if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("invite"))) {
                     return;
                 }
            }
            // If the input ends before the closing tag, the loop stops at END_DOCUMENT and the
            // event keeps whatever was read so far.
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Fills a TenementUserListEvent from doInvite: the tenement id, the operator's from and jid,
     * and a list of user jids.
     */
    private void parseDoInvite(XmlPullParser parser,
            TenementUserListEvent tenementUserListEvent) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    tenementUserListEvent.setTenementId(parser.getAttributeValue("","id"));
                } else if (parser.getName().equals("operator")) {
                    tenementUserListEvent.setOperatorFrom(parser.getAttributeValue("","from"));
                    tenementUserListEvent.setOperatorJid(parser.getAttributeValue("","jid"));
                } else if (parser.getName().equals("user")) {
                    // Each user element adds one more id, so two user children give two ids in
                    // document order. Tenement and operator values are overwritten if repeated.
                    tenementUserListEvent.addUserId(parser.getAttributeValue("","jid"));
                }
            } else {
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("doInvite"))) {
                    return;
                }
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Fills an OrgEvent from removeMember with the tenement id, the user's jid and the admin's
     * jid.
     */
    private void parseRemoveMember(XmlPullParser parser,
            OrgEvent orgEvent) throws IOException, XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    orgEvent.setTenementId(parser.getAttributeValue("","id"));
                } else if (parser.getName().equals("user")) {
                    orgEvent.setUserId(parser.getAttributeValue("","jid"));
                } else if (parser.getName().equals("admin")) {
                    orgEvent.setAdminId(parser.getAttributeValue("","jid"));
                    // The admin's name attribute is stored through setExtraId.
                    orgEvent.setExtraId(parser.getAttributeValue("","name"));
                }
            } else {
                // Returns on the removeMember end tag; a repeated user or admin child leaves the
                // last occurrence's values.
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("removeMember"))) {
                    return;
                }
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Reads the same attributes as parseInvite, writes them into a TenementEvent2, and ends on the
     * cancelInvite end tag.
     */
    private void parseCancelInvite(XmlPullParser parser,
            TenementEvent2 tenementEvent2) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    tenementEvent2.setTenementId(parser.getAttributeValue("","id"));
                    tenementEvent2.setTenementName(parser.getAttributeValue("","name"));
                    tenementEvent2.setCreationDate(parser.getAttributeValue("","creationDate"));
                    // Same fallback as in parseInvite: an absent or non-numeric userCount becomes
                    // 0.
                    int userCount = 0;
                    try {
                        userCount = Integer.parseInt(parser.getAttributeValue(
                                "", "userCount"));
                    } catch (NumberFormatException ex) {}
                    tenementEvent2.setUserCount(userCount);
                } else if (parser.getName().equals("admin")) {
                    tenementEvent2.setAdminJid(parser.getAttributeValue("","jid"));
                    tenementEvent2.setAdminName(parser.getAttributeValue("","name"));
                }
            } else {
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("cancelInvite"))) {
                    return;
                }
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Fills a TenementUserEvent2 from doCancelInvite: the tenement id, the operator's from and
     * jid, and one user jid. A later user child replaces an earlier one.
     */
    private void parseDoCancelInvite(XmlPullParser parser,
            TenementUserEvent2 tenementUserEvent2) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    tenementUserEvent2.setTenementId(parser
                            .getAttributeValue("", "id"));
                } else if (parser.getName().equals("operator")) {
                    tenementUserEvent2.setOperatorFrom(parser
                            .getAttributeValue("", "from"));
                    tenementUserEvent2.setOperatorJid(parser
                            .getAttributeValue("", "jid"));
                } else if (parser.getName().equals("user")) {
                    tenementUserEvent2.setUserId(parser
                            .getAttributeValue("", "jid"));
                }
            } else if ((i == XmlPullParser.END_TAG)
                    && (parser.getName().equals("doCancelInvite"))) {
                return;
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }
    
    /**
     * Fills a TenementUserEvent from acceptInvite with the tenement id and the user's jid; other
     * children are passed over.
     */
    private void parseAcceptInvite(XmlPullParser parser,
            TenementUserEvent tenementUserEvent) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    tenementUserEvent.setTenementId(parser.getAttributeValue("","id"));
                } else if (parser.getName().equals("user")) {
                    tenementUserEvent.setUserId(parser.getAttributeValue("","jid"));
                }
            } else {
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("acceptInvite"))) {
                    return;
                }
            } 
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Fills a TenementAdminEvent from doAcceptInvite with the tenement id, the operator's from and
     * jid, and the admin's jid.
     */
    private void parseDoAcceptInvite(XmlPullParser parser,
            TenementAdminEvent tenementAdminEvent) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    tenementAdminEvent.setTenementId(parser.getAttributeValue("","id"));
                    // The tenement's name attribute is stored through setUserId.
                    tenementAdminEvent.setUserId(parser.getAttributeValue("","name"));
                } else if (parser.getName().equals("operator")) {
                    tenementAdminEvent.setOperatorFrom(parser.getAttributeValue("","from"));
                    tenementAdminEvent.setOperatorJid(parser.getAttributeValue("","jid"));
                } else if (parser.getName().equals("admin")) {
                    tenementAdminEvent.setAdminJid(parser.getAttributeValue("","jid"));
                    // The admin's name attribute is stored through setUserJid.
                    tenementAdminEvent.setUserJid(parser.getAttributeValue("","name"));
                }
            } else {
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("doAcceptInvite"))) {
                    return;
                }
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Fills an OrgMemberEvent from refuseInvite with the tenement id and the user's jid.
     */
    private void parseRefuseInvite(XmlPullParser parser,
            OrgMemberEvent orgMemberEvent) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    orgMemberEvent.setTenementId(parser.getAttributeValue("","id"));
                } else if (parser.getName().equals("user")) {
                    orgMemberEvent.setUserId(parser.getAttributeValue("","jid"));
                }
            } else {
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("refuseInvite"))) {
                    return;
                }
            } 
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Fills a TenementOperationEvent from doRefuseInvite: the tenement id, the operator's from and
     * jid, and the admin's jid. No other admin attribute is read.
     */
    private void parseDoRefuseInvite(XmlPullParser parser,
            TenementOperationEvent organization) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    organization.setTenementId(parser.getAttributeValue("","id"));
                } else if (parser.getName().equals("operator")) {
                    organization.setOperatorFrom(parser.getAttributeValue("","from"));
                    organization.setOperatorJid(parser.getAttributeValue("","jid"));
                } else if (parser.getName().equals("admin")) {
                    organization.setAdminJid(parser.getAttributeValue("","jid"));
                }
            } else {
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("doRefuseInvite"))) {
                    return;
                }
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Reads only the tenement id for loseAdmin. Every other child is passed over until the
     * loseAdmin end tag.
     */
    private void parseLoseAdmin(XmlPullParser parser,
            TenementIdEvent tenementIdEvent) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    tenementIdEvent.setTenementId(parser.getAttributeValue("","id"));
                } 
            } else {
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("loseAdmin"))) {
                    return;
                }
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Reads only the tenement id into a TenementExtension, stopping at the asAdmin end tag.
     */
    private void parseAsAdmin(XmlPullParser parser,
            TenementExtension tenementExtension) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    tenementExtension.setTenementId(parser
                            .getAttributeValue("", "id"));
                }
            } else if ((i == XmlPullParser.END_TAG)
                    && (parser.getName().equals("asAdmin"))) {
                return;
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }
    
    /**
     * Reads only the tenement id for updateTenement into a TenementIdExtension. Other children,
     * nested or not, are skipped.
     */
    private void parseUpdateTenement(XmlPullParser parser,
            TenementIdExtension idExtension) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    idExtension.setTenementId(parser
                            .getAttributeValue("", "id"));
                }
            } else if ((i == XmlPullParser.END_TAG)
                    && (parser.getName().equals("updateTenement"))) {
                return;
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Fills a TenementDetailEvent from createTenement, taking attributes from the tenement and
     * operator children.
     */
    private void parseCreateTenement(XmlPullParser parser,
            TenementDetailEvent detailEvent) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    detailEvent.setTenementId(parser.getAttributeValue("","id"));
                    // Attribute and setter names differ here. The tenement's name goes to
                    // setOperatorJid, and the attribute named CreationDate, looked up with that
                    // exact case, goes to setOperatorFrom.
                    detailEvent.setOperatorJid(parser.getAttributeValue("","name"));
                    detailEvent.setOperatorFrom(parser.getAttributeValue("","CreationDate"));
                } else if (parser.getName().equals("operator")) {
                    // The operator's jid is stored through setUserId and its from attribute
                    // through setUserJid.
                    detailEvent.setUserId(parser.getAttributeValue("","jid"));
                    detailEvent.setUserJid(parser.getAttributeValue("","from"));
                }
            } else {
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("createTenement"))) {
                    return;
                }
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Fills a TenementBasicEvent from deleteTenement with the tenement id and the operator's from
     * and jid.
     */
    private void parseDeleteTenement(XmlPullParser parser,
            TenementBasicEvent basicEvent) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    basicEvent.setTenementId(parser.getAttributeValue("","id"));
                } else if (parser.getName().equals("operator")) {
                    basicEvent.setOperatorFrom(parser.getAttributeValue("","from"));
                    basicEvent.setOperatorJid(parser.getAttributeValue("","jid"));
                }
            } else {
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("deleteTenement"))) {
                    return;
                }
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }
    
    /**
     * Fills a TenementUserPairEvent from exitTenement with the tenement id and the user's jid.
     */
    private void parseExitTenement(XmlPullParser parser,
            TenementUserPairEvent tenementUserPairEvent) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    tenementUserPairEvent.setTenementId(parser.getAttributeValue("","id"));
                } else if (parser.getName().equals("user")) {
                    tenementUserPairEvent.setUserId(parser.getAttributeValue("","jid"));
                }
            } else {
                if ((i == XmlPullParser.END_TAG) && (parser.getName().equals("exitTenement"))) {
                   return;
                }
            } 
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Fills a TenementOperatorEvent from doExitTenement with the tenement id and the operator's
     * jid and from.
     */
    private void parseDoExitTenement(XmlPullParser parser,
            TenementOperatorEvent tenementOperatorEvent) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    tenementOperatorEvent.setTenementId(parser.getAttributeValue("","id"));
                } else if (parser.getName().equals("operator")) {
                    tenementOperatorEvent.setOperatorJid(parser.getAttributeValue("","jid"));
                    tenementOperatorEvent.setOperatorFrom(parser.getAttributeValue("","from"));
                }
            } else {
                 if ((i == XmlPullParser.END_TAG)&&(parser.getName().equals("doExitTenement"))) {
                    return;
                }
            } 
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Fills a UserVersionExtension from the user child of vCardUpdated: jid, mainVersion and
     * version. All three are kept as the raw attribute strings with no numeric parsing. Unlike the
     * other helpers, this one reads no tenement child.
     */
    private void parseVCardUpdated(XmlPullParser parser, UserVersionExtension versionExtension) throws IOException,
            XmlPullParserException {
        int i = parser.next();
        do {
            if (i == XmlPullParser.START_TAG) {
                if (parser.getName().equals("user")) {
                    versionExtension.setJid(parser.getAttributeValue("",
                            "jid"));
                    versionExtension.setMainVersion(parser.getAttributeValue("", "mainVersion"));
                    versionExtension.setVersion(parser.getAttributeValue("",
                            "version"));
                }
            } else if ((i == XmlPullParser.END_TAG)
                    && (parser.getName().equals("vCardUpdated"))) {
                return;
            }
            i = parser.next();
        } while (i != XmlPullParser.END_DOCUMENT);
    }

}
