/*
 * Builds the reply IQ for friend operations. It scans forward from the parser's current event
 * until it meets the start of apply, getFriends, getApplyList or delFriends, the end of
 * jeExtension, or the end of the document. The first matching start tag creates its IQ and hands
 * the parser to a private helper, which collects child entries up to a closing element; then the
 * scan ends. The type field records which IQ was built, and a switch on it picks the return value.
 * If nothing matched, the result is null, because only the matched branch's local is ever
 * assigned.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.FriendApply;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 接收取到的IQ信息并根据其类型来生成相应的IQ结构。
 */
public class FriendIQProvider implements IQProvider {
    private static final String TAG = FriendIQProvider.class.getSimpleName();

    private int type = 0;// 0申请，1取好友列表,2取好友申请列表，3删除好友

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        // Starts from the current event rather than calling next(), so the start tag the parser is
        // on when parseIQ begins can itself match.
        int eventType = parser.getEventType();
        ApplyFriendIQ applyFriendIQ = null;
        GetFriendsIQ getFriendsIQ = null;
        GetApplyListIQ getApplyListIQ = null;
        DeleteFriendsIQ deleteFriendsIQ = null;
        while (true) {
            if ((eventType == XmlPullParser.START_TAG)
                    && parser.getName().equals("apply")) {
                type = 0;
                applyFriendIQ = new ApplyFriendIQ();
                // Read before parseApply moves the parser off this tag. Boolean.valueOf is true
                // only for "true" in any letter case, so a missing attribute (null) gives false.
                applyFriendIQ.setReturnDetail(Boolean.valueOf(parser
                        .getAttributeValue(null, "isReturnDetail")));
                parseApply(parser, applyFriendIQ);
                break;
            } else if ((eventType == XmlPullParser.START_TAG)
                    && parser.getName().equals(GetFriendsIQ.TAG_GET_FRIENDS)) {
                type = 1;
                getFriendsIQ = new GetFriendsIQ();
                parseGetFriends(parser, getFriendsIQ);
                break;
            } else if ((eventType == XmlPullParser.START_TAG)
                    && parser.getName().equals(
                            GetApplyListIQ.ELEMENT_GET_APPLYLIST)) {
                type = 2;
                getApplyListIQ = new GetApplyListIQ();
                parseGetApplyList(parser, getApplyListIQ);
                break;
            } else if ((eventType == XmlPullParser.START_TAG)
                    && parser.getName().equals("delFriends")) {
                type = 3;
                deleteFriendsIQ = new DeleteFriendsIQ();
                parseDelFriends(parser, deleteFriendsIQ);
                break;
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals("jeExtension")) {
                break;
            }

            eventType = parser.next();
            // Stops a truncated stream from looping, since next() keeps returning END_DOCUMENT.
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }

        switch (this.type) {
        case 0:
            return applyFriendIQ;
        case 1:
            return getFriendsIQ;
        case 2:
            return getApplyListIQ;
        case 3:
            return deleteFriendsIQ;
        }
        return null;
    }

    /**
     * apply操作元素解析
     */
    private void parseApply(XmlPullParser parser, ApplyFriendIQ applyFriendIq)
            throws IOException, XmlPullParserException {
        // Advances past the opening apply tag first, so the loop starts on its children.
        int eventType = parser.next();
        while (true) {
            if (eventType == XmlPullParser.START_TAG
                    && parser.getName().equals("user")) {
                if (applyFriendIq.isReturnDetail()) {
                }
                // Records the first attribute of each user by position, in document order; a user
                // with no attributes raises IndexOutOfBoundsException.
                applyFriendIq.addJid(parser.getAttributeValue(0));
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals("apply")) {
                break;
            }
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;
        }
    }

    /**
     * getFriends操作元素的解析
     */
    private void parseGetFriends(XmlPullParser parser, GetFriendsIQ getFriendsIQ)
            throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (true) {
            if (eventType == XmlPullParser.START_TAG
                    && parser.getName().equals(GetFriendsIQ.ELEMENT_FRIEND)) {
                // Each friend contributes its first attribute, by position, in document order.
                getFriendsIQ.addFriend(parser.getAttributeValue(0));
            } else if (eventType == XmlPullParser.START_TAG
                    && parser.getName().equals(
                            GetFriendsIQ.ELEMENT_TOTALITEMS)) {
                // Integer.valueOf throws NumberFormatException on non-numeric text, and that
                // exception leaves parseIQ. After the text, the extra next() lands on the closing
                // totalItems tag; an empty totalItems is already there. The loop's own advance
                // moves past it.
                if (parser.next() == XmlPullParser.TEXT) {
                    getFriendsIQ.setTotalItems(Integer.valueOf(parser.getText()));
                    parser.next();
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals(GetFriendsIQ.ELEMENT_ITEMS)) {
                break;
            }
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;
        }
    }

    /**
     * getApplyList操作元素的解析
     */
    private void parseGetApplyList(XmlPullParser parser,
            GetApplyListIQ getApplyListIQ) throws IOException,
            XmlPullParserException {
        int eventType = parser.next();
        while (true) {
            if (eventType == XmlPullParser.START_TAG
                    && parser.getName().equals("friendApply")) {
                FriendApply friendApply = new FriendApply();
                String from = parser.getAttributeValue("",
                        GetApplyListIQ.ATTR_FROM);
                String to = parser.getAttributeValue("",
                        GetApplyListIQ.ATTR_TO);
                String applyStatus = parser.getAttributeValue("",
                        GetApplyListIQ.ATTR_APPLYSTATUS);
                String modifyTime = parser.getAttributeValue("",
                        GetApplyListIQ.ATTR_MODIFICATIONTIME);
                // Gives false when the attribute is missing or is anything other than "true".
                Boolean isChecked = Boolean.valueOf(parser.getAttributeValue(
                        "", GetApplyListIQ.ATTR_ISCHECKED));
                friendApply.setFrom(from);
                friendApply.setTo(to);
                friendApply.setApplyStatus(applyStatus);
                friendApply.setModificationTime(modifyTime);
                friendApply.setIsChecked(isChecked);
                // Entries keep document order. A missing attribute was read as null and is passed
                // to its setter as null.
                getApplyListIQ.addApply(friendApply);
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals(
                            GetApplyListIQ.ELEMENT_GET_APPLYLIST)) {
                // Ends on the closing getApplyList tag, the same name parseIQ matched on entry.
                break;
            }
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;
        }
    }

    /**
     * delFriends操作元素的解析
     */
    private void parseDelFriends(XmlPullParser parser,
            DeleteFriendsIQ deleteFriendsIQ) throws IOException,
            XmlPullParserException {
        int eventType = parser.next();
        while (true) {
            if (eventType == XmlPullParser.START_TAG
                    && parser.getName().equals("user")) {
                if (deleteFriendsIQ.isReturnDetail()) {
                }
                // Collects the first attribute of every user until the closing delFriends tag.
                deleteFriendsIQ.addUserJid(parser.getAttributeValue(0));
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals("delFriends")) {
                break;
            }
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;
        }
    }
}
