/*
 * Turns one friend-related packet extension from the XML pull stream into one of eleven result
 * objects, chosen by the first child element it recognises inside the extension. parseExtension
 * records the extension's own element name, then walks forward until that name appears again. On
 * the way, each recognised child is handed to an inner loop that copies attribute values into a
 * new event. Each inner loop also stops on the extension's name, so the outer loop ends straight
 * after it. The operationType field records which operation matched, and the closing switch uses
 * it to pick the object to return.
 */
package com.renlelia.qixin.protocol;

import android.util.Log;

import com.renlelia.qixin.service.FriendApply;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FriendApplyExtensionProvider implements PacketExtensionProvider {
    private static final String TAG = FriendApplyExtensionProvider.class
            .getSimpleName();
    /**
     * Code of the last matched operation, 0 to 10 in the order of the branches below, and -1 until
     * some call matches. Being a field, it keeps its value across calls on the same provider
     * instance. An unmatched call still returns null, because every candidate local below starts
     * as null.
     */
    private int operationType = -1;

    /**
     * 解析好友申请相关的扩展消息
     * 
     * @return 根据解析出的元素类型返回相应的类型
     */
    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Smack calls this with the parser on the extension's start tag, so this is the name whose
        // next appearance ends the parse; every loop below compares against it.
        String tag = parser.getName();
        // Only the local for the matched branch is ever assigned; the others stay null and are
        // never returned.
        FriendGroupEvent friendGroupEvent = null;
        FriendAcceptEvent friendAcceptEvent = null;
        FriendDeleteEvent friendDeleteEvent = null;
        FriendRejectEvent friendRejectEvent = null;
        FriendRequestEvent friendRequestEvent = null;
        FriendRequestEvent2 friendRequestEvent2 = null;
        FriendUpdateEvent friendUpdateEvent = null;
        FriendBlockEvent friendBlockEvent = null;
        FriendIdEvent friendIdEvent = null;
        FriendRemoveEvent friendRemoveEvent = null;
        FriendApplyCheckExtension applyCheckExtension = null;

        // Outer scan: each START_TAG is tested against the operation names, and every other event
        // falls through to the name check at the bottom.
        while (true) {
            switch (parser.next()) {
            case XmlPullParser.START_TAG:
                // Example: for <ext><doApply><operator from="g" jid="gid"/><user jid="u1"/><user
                // jid="u2"/></doApply></ext>, tag is "ext". This branch calls setGroupName("g")
                // and setGroupId("gid") and adds u1 then u2. It leaves on </ext>, and the event is
                // returned with two jids.
                if (parser.getName().equals("doApply")) {
                    operationType = 0;
                    friendGroupEvent = new FriendGroupEvent();
                    while (true) {
                        switch (parser.next()) {
                        case XmlPullParser.START_TAG:
                            // Attributes are read by name with an empty namespace; a missing one
                            // yields null, and that null is passed on to the setter.
                            if (parser.getName().equals("operator")) {
                                friendGroupEvent.setGroupName(parser
                                        .getAttributeValue("", "from"));
                                friendGroupEvent.setGroupId(parser
                                        .getAttributeValue("", "jid"));
                            } else if (parser.getName().equals("user")) {
                                // Each user element adds one more jid, so the jids build up in
                                // document order.
                                friendGroupEvent.addFriendJid(parser
                                        .getAttributeValue("", "jid"));
                            }
                            break;
                        }
                        // Checked after every event, start or end. The first time the extension's
                        // own name appears, which is its closing tag, the inner loop exits and
                        // leaves the parser there for the outer check.
                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }
                } else if (parser.getName().equals("apply")) {
                    // apply, cancelApply, acceptApply, refuseApply and delFriend share this shape:
                    // only user children are read, and each calls setFriendId again, so with
                    // several users the last call carries the last user's value.
                    operationType = 1;
                    friendAcceptEvent = new FriendAcceptEvent();
                    while (true) {
                        if (parser.next() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("user")) {
                                // Takes the first attribute of user by position, whatever its
                                // name; a user element with no attributes raises
                                // IndexOutOfBoundsException.
                                friendAcceptEvent.setFriendId(parser
                                        .getAttributeValue(0));
                            }
                        }

                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }
                } else if (parser.getName().equals("doCancelApply")) {
                    // doCancelApply, doAcceptApply and doRefuseApply map operator's from to
                    // setUserName, its jid to setRemark and user to setUserJid. doAcceptApply
                    // reads user's jid by name, while the other two take its first attribute by
                    // position.
                    operationType = 2;
                    friendDeleteEvent = new FriendDeleteEvent();
                    while (true) {
                        switch (parser.next()) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("operator")) {
                                friendDeleteEvent.setUserName(parser
                                        .getAttributeValue("", "from"));
                                friendDeleteEvent.setRemark(parser
                                        .getAttributeValue("", "jid"));
                            } else if (parser.getName().equals("user")) {
                                friendDeleteEvent.setUserJid(parser
                                        .getAttributeValue(0));
                            }
                            break;
                        }
                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }
                } else if (parser.getName().equals("cancelApply")) {
                    operationType = 3;
                    friendRejectEvent = new FriendRejectEvent();
                    while (true) {
                        if (parser.next() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("user")) {
                                friendRejectEvent.setFriendId(parser
                                        .getAttributeValue(0));
                            }
                        }
                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }
                } else if (parser.getName().equals("doAcceptApply")) {
                    operationType = 4;
                    friendRequestEvent = new FriendRequestEvent();
                    while (true) {
                        switch (parser.next()) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("operator")) {
                                friendRequestEvent.setUserName(parser
                                        .getAttributeValue("", "from"));
                                friendRequestEvent.setRemark(parser
                                        .getAttributeValue("", "jid"));
                            } else if (parser.getName().equals("user")) {
                                friendRequestEvent.setUserJid(parser
                                        .getAttributeValue("", "jid"));
                            }
                            break;
                        }
                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }
                } else if (parser.getName().equals("acceptApply")) {
                    operationType = 5;
                    friendRequestEvent2 = new FriendRequestEvent2();
                    while (true) {
                        if (parser.next() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("user")) {
                                friendRequestEvent2.setFriendId(parser
                                        .getAttributeValue(0));
                            }
                        }
                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }
                } else if (parser.getName().equals("doRefuseApply")) {
                    operationType = 6;
                    friendUpdateEvent = new FriendUpdateEvent();
                    while (true) {
                        switch (parser.next()) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("operator")) {
                                friendUpdateEvent.setUserName(parser
                                        .getAttributeValue("", "from"));
                                friendUpdateEvent.setRemark(parser
                                        .getAttributeValue("", "jid"));
                            } else if (parser.getName().equals("user")) {
                                friendUpdateEvent.setUserJid(parser
                                        .getAttributeValue(0));
                            }
                            break;
                        }
                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }
                } else if (parser.getName().equals("refuseApply")) {
                    operationType = 7;
                    friendBlockEvent = new FriendBlockEvent();
                    while (true) {
                        if (parser.next() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("user")) {
                                friendBlockEvent.setFriendId(parser
                                        .getAttributeValue(0));
                            }
                        }
                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }
                } else if (parser.getName().equals("doDelFriends")) {
                    // Each user's first attribute goes to setUserJid, so several users mean
                    // several calls in document order.
                    operationType = 8;
                    friendIdEvent = new FriendIdEvent();
                    while (true) {
                        if (parser.next() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("user")) {
                                friendIdEvent.setUserJid(parser
                                        .getAttributeValue(0));
                            }
                        }
                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }
                } else if (parser.getName().equals("delFriend")) {
                    operationType = 9;
                    friendRemoveEvent = new FriendRemoveEvent();
                    while (true) {
                        if (parser.next() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("user")) {
                                friendRemoveEvent.setFriendId(parser
                                        .getAttributeValue(0));
                            }
                        }
                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }
                } else if (parser.getName().equals("checkFriendApply")) {
                    // Each friendApply child becomes one FriendApply with only from and to set,
                    // appended in document order; all other children are ignored.
                    operationType = 10;
                    applyCheckExtension = new FriendApplyCheckExtension();
                    while (true) {
                        switch (parser.next()) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("friendApply")) {
                                FriendApply friendApply = new FriendApply();
                                String from = parser.getAttributeValue("",
                                        "from");
                                String to = parser.getAttributeValue("",
                                        "to");

                                Log.d(TAG, "friendApply from " + from + " to "
                                        + to);
                                friendApply.setFrom(from);
                                friendApply.setTo(to);
                                applyCheckExtension.addFriendApply(friendApply);
                            }
                            break;
                        }
                        if (tag.equals(parser.getName())) {
                            break;
                        }
                    }

                }
                // Leaves the switch only; the loop itself ends at the name check below.
                break;
            }
            // Right after an inner loop the parser already sits on the extension's name, so only
            // one operation is parsed per call. A TEXT event has a null name, so it never matches
            // here.
            if (tag.equals(parser.getName())) {
                break;
            }
        }
        // Maps the recorded code back to its local: 0 for doApply through 10 for checkFriendApply,
        // in branch order.
        switch (this.operationType) {
        case 0:
            return friendGroupEvent;
        case 1:
            return friendAcceptEvent;
        case 2:
            return friendDeleteEvent;
        case 3:
            return friendRejectEvent;
        case 4:
            return friendRequestEvent;
        case 5:
            return friendRequestEvent2;
        case 6:
            return friendUpdateEvent;
        case 7:
            return friendBlockEvent;
        case 8:
            return friendIdEvent;
        case 9:
            return friendRemoveEvent;
        case 10:
            return applyCheckExtension;
        }
        // Reached only while operationType is still -1, that is, when no call on this instance has
        // matched yet.
        return null;
    }

}
