/*
 * Turns chat-room IQ responses into result objects by walking an XML pull parser. parseIQ scans
 * for the first known child of jeExtension (getById, applySendChatRoomShared, getChatRoomShared,
 * getOwnChatRoomShared or getChatRooms) and hands the parser to the matching parse method, which
 * reads up to that element's end tag. parseIQ then returns the object that method filled, or null
 * when nothing matched. The parse methods share the parser position and the dateFormat field, so
 * each leaves the parser on an end tag that its caller's next call steps past.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.ChatRoomMember;
import com.renlelia.qixin.service.OfflineFile;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChatRoomIqProvider implements IQProvider {
    private static final String TAG                       = ChatRoomIqProvider.class.getSimpleName();
    /**
     * The pattern ends in a quoted Z, which is matched as literal text rather than read as a zone.
     * That is why the shared-file parsers set the zone to UTC before parsing. The formatter is a
     * single mutable object per provider, reused by every parse call.
     */
    private SimpleDateFormat    dateFormat                = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Selects which result parseIQ returns; it holds one of the constants below, or 0 when no
     * known element has been seen.
     */
    private int                 parsedPacketType          = 0;
    private static final int    IQ_PROVIDER_TYPE_CHATROOM_GETBYID = 100;
    private static final int    IQ_PROVIDER_TYPE_CHATROOM_SENDFILERESULT = 101;
    private static final int    IQ_PROVIDER_TYPE_CHATROOM_SHARED = 102;
    private static final int    IQ_PROVIDER_TYPE_OWN_CHATROOM_SHARED = 103;
    private static final int    IQ_PROVIDER_TYPE_CHATROOM = 104;

    public ChatRoomIqProvider() {
    }

    /**
     * All five candidate results are built before scanning, because the element that picks one is
     * not known yet; only the picked one is returned. Scanning starts at the parser's current
     * event, so the start tag the parser is already on is examined too.
     */
    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, ParseException, XmlPullParserException {
        IQ packet = null;
        // The field survives between calls. Resetting it stops a type found in an earlier stanza
        // from selecting a result when this stanza has no known element.
        parsedPacketType = 0;
        GetChatRoomByIdIQ chatroomGetByIdIQ  = new GetChatRoomByIdIQ();
        ChatRoomFileIQ    sendAuthURLResult  = new ChatRoomFileIQ();
        GetChatRoomSharedIq getChatRoomSharedResult = new GetChatRoomSharedIq();
        GetOwnChatRoomSharedIq getOwnChatRoomSharedResult = new GetOwnChatRoomSharedIq();
        GetChatRoomsIQ getChatRoomsResult = new GetChatRoomsIQ();
        int eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("getById")) {
                    parseChatRoomById(parser, chatroomGetByIdIQ);
                    parsedPacketType = IQ_PROVIDER_TYPE_CHATROOM_GETBYID;
                    // Stops the scan once the sub-parser has consumed the whole getById element;
                    // this break leaves the do-while, not just the if.
                    break;
                } else if (parser.getName().equals("applySendChatRoomShared")) {
                    // isNeedUpload is read first because parseSendFileResult checks isEnabled to
                    // decide whether file attributes are copied. Boolean.valueOf gives true only
                    // for the text true, ignoring case, so a missing attribute means false.
                    sendAuthURLResult.setEnabled(Boolean.valueOf(parser.getAttributeValue("", "isNeedUpload")).booleanValue());
                    parseSendFileResult(parser, sendAuthURLResult);
                    parsedPacketType = IQ_PROVIDER_TYPE_CHATROOM_SENDFILERESULT;
                    break;
                } else if (parser.getName().equals("getChatRoomShared")) {
                    parsedPacketType = IQ_PROVIDER_TYPE_CHATROOM_SHARED;
                    parseChatRoomShared(parser, getChatRoomSharedResult);
                    break;
                } else if (parser.getName().equals("getOwnChatRoomShared")) {
                    parsedPacketType = IQ_PROVIDER_TYPE_OWN_CHATROOM_SHARED;
                    parseOwnChatRoomShared(parser, getOwnChatRoomSharedResult);
                    break;
                } else if (parser.getName().equals("getChatRooms")) {
                    Log.d(TAG, "getChatRooms");
                    parsedPacketType = IQ_PROVIDER_TYPE_CHATROOM;
                    parseChatRooms(parser, getChatRoomsResult);
                    break;
                }
            } else {
                // Reaching the end of jeExtension without a known child leaves parsedPacketType at
                // 0, so null is returned.
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals("jeExtension"))
                    break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
        // Example: a stanza whose first known child is getChatRooms sets 104 and returns the
        // GetChatRoomsIQ that parseChatRooms filled.
        switch (parsedPacketType) {
        case IQ_PROVIDER_TYPE_CHATROOM_GETBYID:
            packet = chatroomGetByIdIQ;
            return packet;
        case IQ_PROVIDER_TYPE_CHATROOM_SENDFILERESULT:
            packet = sendAuthURLResult;
            return packet;
        case IQ_PROVIDER_TYPE_CHATROOM_SHARED:
            packet = getChatRoomSharedResult;
            return packet;
        case IQ_PROVIDER_TYPE_OWN_CHATROOM_SHARED:
            packet = getOwnChatRoomSharedResult;
            return packet;
        case IQ_PROVIDER_TYPE_CHATROOM:
            Log.d(TAG, "chatRoomsGet return");
            packet = getChatRoomsResult;
            return packet;
        // No known element was found, so the caller receives null rather than an empty IQ.
        default:
            return packet;
        }
    }

    /**
     * 解析获取所有群聊，只提供jid，是否需要更新，以及isNeedUpdate为true时其他字段
     * @param parser
     * @param getChatRoomsResult
     * @throws IOException
     * @throws XmlPullParserException
     */
    public void parseChatRooms(XmlPullParser parser, GetChatRoomsIQ getChatRoomsResult) throws IOException, XmlPullParserException {
        // Steps past the getChatRooms start tag the caller is on. Each chatRoom element gets a
        // ChatRoom holding its jid and isNeedUpdate flag, and parseRoomDetails reads its children
        // only when the flag is true. Example: chatRoom jid a with isNeedUpdate false yields a
        // room holding only jid a and flag false. Any children of such a room are skipped, because
        // this loop matches only chatRoom start tags.
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("chatRoom")) {
                    String jid = parser.getAttributeValue("", "jid");
                    boolean isNeedUpdate = Boolean.valueOf(parser.getAttributeValue("", "isNeedUpdate")).booleanValue();
                    ChatRoom chatRoom = new ChatRoom(jid);
                    chatRoom.setIsNeedUpdate(isNeedUpdate);
                    if (isNeedUpdate) {
                        parseRoomDetails(parser, chatRoom);
                    }
                    // Every room, updated or not, is passed to both addRoom and addRoomId in
                    // document order.
                    getChatRoomsResult.addRoom(chatRoom);
                    getChatRoomsResult.addRoomId(jid);
                }
            } else {
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals("getChatRooms"))
                    break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * 解析获取单个群聊的详细信息
     * @param parser
     * @param chatRoomGetIq
     * @throws IOException
     * @throws XmlPullParserException
     */
    public void parseChatRoomById(XmlPullParser parser, GetChatRoomByIdIQ chatRoomGetIq) throws IOException, XmlPullParserException {
        // Starts one event past the getById start tag. Each chatRoom's jid becomes the query id
        // before parseChatRoomFull runs, since that method names the new ChatRoom after the query
        // id. A later chatRoom overwrites the query id and adds a further room.
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("chatRoom")) {
                    chatRoomGetIq.setQueryId(parser.getAttributeValue("", "jid"));
                    parseChatRoomFull(parser, chatRoomGetIq);
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("getById"))
                break;
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * 解析获取群聊共享文件信息
     * @param parser
     * @param sendAuthURLResult
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void parseSendFileResult(XmlPullParser parser, ChatRoomFileIQ sendAuthURLResult) throws IOException, XmlPullParserException {
        // Starts on the applySendChatRoomShared start tag itself, which matches no branch. Later
        // elements overwrite values set by earlier ones, so the final fields come from the last
        // file, uploadURL or chatRoomShared element read.
        int eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("file")) {
                    String senderJid = parser.getAttributeValue("", "id");
                    // The file id attribute is always stored as the sender jid. Name, size and
                    // accessible URL are copied only when no upload is needed, that is when
                    // isEnabled is false.
                    sendAuthURLResult.setSenderJid(senderJid);
                    if (!sendAuthURLResult.isEnabled()) {
                        sendAuthURLResult.setFileName(parser.getAttributeValue("", "name"));
                        sendAuthURLResult.setSenderJid(parser.getAttributeValue("", "id"));
                        if (!TextUtils.isEmpty(parser.getAttributeValue("", "size"))) {
                            // Long.valueOf reads the size as a long; any non-numeric text throws
                            // NumberFormatException out of parseIQ. An empty or missing size
                            // becomes 0.
                            sendAuthURLResult.setFileSize(Long.valueOf(parser.getAttributeValue("", "size")).longValue());
                        } else {
                            sendAuthURLResult.setFileSize(0L);
                        }
                        sendAuthURLResult.setOriginalUrl(parser.getAttributeValue("", "accessableURL"));
                    }
                } else if (parser.getName().equals("uploadURL")) {
                    // When an upload is needed, the upload URL arrives as element text and goes
                    // into the same originalUrl field. nextText leaves the parser on the uploadURL
                    // end tag.
                    sendAuthURLResult.setOriginalUrl(parser.nextText());
                } else if (parser.getName().equals("chatRoomShared")) {
                    // chatRoomShared fills the file fields whatever isEnabled holds.
                    sendAuthURLResult.setFileName(parser.getAttributeValue("", "name"));
                    sendAuthURLResult.setSenderJid(parser.getAttributeValue("", "id"));
                    if (!TextUtils.isEmpty(parser.getAttributeValue("", "size"))) {
                        sendAuthURLResult.setFileSize(Long.valueOf(parser.getAttributeValue("", "size")).longValue());
                    } else {
                        sendAuthURLResult.setFileSize(0L);
                    }
                    sendAuthURLResult.setOriginalUrl(parser.getAttributeValue("", "accessableURL"));
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("applySendChatRoomShared")) {
                break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * 解析指定群聊信息
     * @param parser
     * @param chatroomGetByIdIQ
     * @throws IOException
     * @throws XmlPullParserException
     */
    public void parseChatRoomFull(XmlPullParser parser, GetChatRoomByIdIQ chatroomGetByIdIQ) throws IOException, XmlPullParserException {
        // Starts past the chatRoom start tag and names the room after the query id, so
        // parseChatRoomById must set that id first. Text children are read with nextText, which
        // leaves the parser on the child's end tag for the loop's next call.
        int eventType = parser.next();
        ChatRoom chatroom = new ChatRoom(chatroomGetByIdIQ.getQueryId());
        // Maps each user jid to this room's jid and is stored with putMembers once the room
        // closes. A user listed twice gives one map entry, while addChatRoomMember is still called
        // once per user element.
        Map<String, String> users = new HashMap<String, String>();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String jid;
                if (parser.getName().equals("subject")) {
                    chatroom.setSubject(parser.nextText());
                } else if (parser.getName().equals("icon")) {
                    chatroom.setAvatarUrl(parser.nextText());
                } else if (parser.getName().equals("description")) {
                    chatroom.setDescription(parser.nextText());
                } else if (parser.getName().equals("creationDate")) {
                    chatroom.setCreationDate(parser.nextText());
                } else if (parser.getName().equals("modificationDate")) {
                    chatroom.setModificationDate(parser.nextText());
                } else if (parser.getName().equals("user")) {
                    ChatRoomMember chatRoomMember = new ChatRoomMember();
                    jid = parser.getAttributeValue("", "jid");
                    String name = parser.getAttributeValue("", "name");
                    String role = parser.getAttributeValue("", "role");
                    // Only a role of exactly admin calls setAdmin; any other or missing role adds
                    // the jid as an ordinary user. Either way the user is also recorded as a
                    // member with its name.
                    if (!TextUtils.isEmpty(role) && role.equals("admin")) {
                        chatroom.setAdmin(jid);
                    } else {
                        chatroom.addUser(jid);
                    }
                    chatRoomMember.setMemberJid(jid);
                    chatRoomMember.setMemberName(name);
                    chatroom.addChatRoomMember(chatRoomMember);
                    users.put(jid, chatroom.getChatRoomJid());
                } else if (parser.getName().equals("isMemberInviteEnabled")) {
                    // Boolean.valueOf returns true only for the text true, ignoring case, so an
                    // empty or any other value sets the flag false.
                    chatroom.setMemberInviteFlag(Boolean.valueOf(parser.nextText()));
                } else if (parser.getName().equals("isMemberExitEnabled")) {
                    chatroom.setMemberExitFlag(Boolean.valueOf(parser.nextText()));
                } else if (parser.getName().equals("isCreateConfEnabled")) {
                    chatroom.setCreateConfEnabled(Boolean.valueOf(parser.nextText()));
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("chatRoom")) {
                // only a fully closed chatRoom element is stored
                chatroomGetByIdIQ.addChatRoom(chatroom);
                chatroomGetByIdIQ.putMembers(chatroom.getChatRoomJid(), users);
                // Returning leaves the parser on the chatRoom end tag, so parseChatRoomById's next
                // call moves on to the following element.
                return;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * 解析获取是否需要更新及指定群聊信息
     * @param parser
     * @param chatroom
     * @throws IOException
     * @throws XmlPullParserException
     */
    public void parseRoomDetails(XmlPullParser parser, ChatRoom chatroom) throws IOException, XmlPullParserException {
        // Reads the same children as parseChatRoomFull, but fills the caller's ChatRoom in place,
        // keeps no member map and adds nothing to a result; parseChatRooms adds the room
        // afterwards. If the chatRoom element is empty, the first event is its end tag and the
        // room is left as created.
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String jid;
                if (parser.getName().equals("subject")) {
                    chatroom.setSubject(parser.nextText());
                } else if (parser.getName().equals("icon")) {
                    chatroom.setAvatarUrl(parser.nextText());
                } else if (parser.getName().equals("description")) {
                    chatroom.setDescription(parser.nextText());
                } else if (parser.getName().equals("creationDate")) {
                    chatroom.setCreationDate(parser.nextText());
                } else if (parser.getName().equals("modificationDate")) {
                    chatroom.setModificationDate(parser.nextText());
                } else if (parser.getName().equals("user")) {
                    ChatRoomMember chatRoomMember = new ChatRoomMember();
                    jid = parser.getAttributeValue("", "jid");
                    String name = parser.getAttributeValue("", "name");
                    String role = parser.getAttributeValue("", "role");
                    // As in parseChatRoomFull, only role admin calls setAdmin, and every user,
                    // admin or not, becomes a ChatRoomMember.
                    if (!TextUtils.isEmpty(role) && role.equals("admin")) {
                        chatroom.setAdmin(jid);
                    } else {
                        chatroom.addUser(jid);
                    }
                    chatRoomMember.setMemberJid(jid);
                    chatRoomMember.setMemberName(name);
                    chatroom.addChatRoomMember(chatRoomMember);
                } else if (parser.getName().equals("isMemberInviteEnabled")) {
                    chatroom.setMemberInviteFlag(Boolean.valueOf(parser.nextText()));
                } else if (parser.getName().equals("isMemberExitEnabled")) {
                    chatroom.setMemberExitFlag(Boolean.valueOf(parser.nextText()));
                } else if (parser.getName().equals("isCreateConfEnabled")) {
                    chatroom.setCreateConfEnabled(Boolean.valueOf(parser.nextText()));
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("chatRoom")) {
                // Breaking on the chatRoom end tag leaves the parser there, so parseChatRooms
                // continues with the next sibling room.
                break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }


    /**
     * 解析获取群聊共享文件
     *
     * @param parser
     * @param getChatRoomSharedResult
     * @throws IOException
     * @throws ParseException
     * @throws XmlPullParserException
     */
    private void parseChatRoomShared(XmlPullParser parser, GetChatRoomSharedIq getChatRoomSharedResult) throws IOException, ParseException, XmlPullParserException {
        // Starts on the getChatRoomShared start tag itself and sets the zone to UTC so the literal
        // Z timestamps parse as UTC. Each chatRoomShared becomes an OfflineFile, added in document
        // order. The loop ends at the getChatRoomShared or jeExtension end tag.
        int eventType = parser.getEventType();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Holds the jid of the latest chatRoom element and is given as peer to every shared file
        // after it; files that come before any chatRoom get a null peer.
        String roomJid = null;
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("chatRoom")) {
                    roomJid = parser.getAttributeValue("", "jid");
                }

                if (parser.getName().equals("chatRoomShared")) {
                    OfflineFile offlineFile = new OfflineFile();
                    offlineFile.setFileId(parser.getAttributeValue("", "id"));
                    offlineFile.setFilename(parser.getAttributeValue("", "name"));
                    if (!TextUtils.isEmpty(parser.getAttributeValue("", "size"))) {
                        offlineFile.setFilesize(Long.valueOf(parser.getAttributeValue("", "size")).longValue());
                    } else {
                        offlineFile.setFilesize(0L);
                    }
                    offlineFile.setPeer(roomJid);
                    // parseBareAddress drops the resource part of the uploader jid, so uploads
                    // from one account share one sender id whatever client sent them.
                    offlineFile.setSenderId(StringUtils.parseBareAddress(parser.getAttributeValue("", "uploader")));
                    offlineFile.setFileaddr(parser.getAttributeValue("", "accessableURL"));
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // A creationDate that does not fit the pattern throws ParseException, which
                    // propagates out of parseIQ, so no result is returned.
                    offlineFile.setTimeStamp(dateFormat.parse(parser.getAttributeValue("", "creationDate")));
                    // A file counts as unread unless isProcessed is true: isProcessed true gives
                    // unread false, and a missing attribute gives unread true.
                    offlineFile.setUnread(!(Boolean.valueOf(parser.getAttributeValue("", "isProcessed"))).booleanValue());

                    getChatRoomSharedResult.addOfflineFile(offlineFile);
                }
            } else {
                if (eventType == XmlPullParser.END_TAG && (parser.getName().equals("getChatRoomShared") || parser.getName().equals("jeExtension"))) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * 解析获取用户自己发送的群聊共享文件
     *
     * @param parser
     * @param getOwnChatRoomSharedResult
     * @throws IOException
     * @throws ParseException
     * @throws XmlPullParserException
     */
    private void parseOwnChatRoomShared(XmlPullParser parser, GetOwnChatRoomSharedIq getOwnChatRoomSharedResult) throws IOException, ParseException, XmlPullParserException {
        // Works like parseChatRoomShared, with two differences. A chatRoom element changes the
        // current room only when its jid is non-empty, so an empty jid keeps the previous room as
        // peer. The loop ends at the getOwnChatRoomShared or jeExtension end tag.
        int eventType = parser.getEventType();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String roomJid = null;
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if  (parser.getName().equals("chatRoom") && !TextUtils.isEmpty(parser.getAttributeValue("", "jid"))) {
                    roomJid = parser.getAttributeValue("", "jid");
                } else if (parser.getName().equals("chatRoomShared")) {
                    OfflineFile offlineFile = new OfflineFile();
                    offlineFile.setFileId(parser.getAttributeValue("", "id"));
                    offlineFile.setFilename(parser.getAttributeValue("", "name"));
                    if (!TextUtils.isEmpty(parser.getAttributeValue("", "size"))) {
                        offlineFile.setFilesize(Long.valueOf(parser.getAttributeValue("", "size")).longValue());
                    } else {
                        offlineFile.setFilesize(0L);
                    }

                    offlineFile.setPeer(roomJid);
                    offlineFile.setSenderId(StringUtils.parseBareAddress(parser.getAttributeValue("", "uploader")));
                    offlineFile.setFileaddr(parser.getAttributeValue("", "accessableURL"));
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    offlineFile.setTimeStamp(dateFormat.parse(parser.getAttributeValue("", "creationDate")));
                    offlineFile.setUnread(!(Boolean.valueOf(parser.getAttributeValue("", "isProcessed"))).booleanValue());

                    getOwnChatRoomSharedResult.addOfflineFile(offlineFile);
                }
            } else {
                if (eventType == XmlPullParser.END_TAG && (parser.getName().equals("getOwnChatRoomShared") || parser.getName().equals("jeExtension"))) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }
}
