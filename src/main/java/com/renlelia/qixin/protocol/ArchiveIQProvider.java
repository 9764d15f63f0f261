/*
 * Turns a server reply into one of four IQ types, chosen by the element it meets: an archive page,
 * a count, a pull-notification batch or a recent-archive list. It returns null when none of these
 * appears. parseIQ walks the stream and hands the same parser to a helper for each recognised
 * section. Each helper advances the parser until its own closing tag, so parseIQ resumes just
 * after that section. The helpers share this instance's date format, and parseIQ records its
 * branch in the instance field parseState, which it resets before returning. Message children go
 * through PacketParserUtils, while file and shared-file records are read from element attributes.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.ChatRoomSharedFile;
import com.renlelia.qixin.service.OfflineFile;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * 解析服务器返回的xml, 来得到IQ对象
 */
public class ArchiveIQProvider implements  IQProvider
{
    private static final String className = ArchiveIQProvider.class.getSimpleName();
    /**
     * Pattern for creationDate attributes: date, time to milliseconds and a literal Z. parseFiles
     * and parseChatRoomFiles set its zone to UTC before parsing, and that setting is the only
     * reason the trailing Z is read as UTC.
     */
    SimpleDateFormat date = new SimpleDateFormat ( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
    /**
     * Records which branch matched while the stream is read: 1 count, 2 archive query, 3
     * notifications, 4 recent archives, 0 none. It lives on the instance rather than in parseIQ,
     * so it must be reset after every call.
     */
    private int parseState = 0;
    private List<Packet> packets = new ArrayList<Packet>();
    @Override
    public IQ parseIQ (XmlPullParser xmlPullParser ) throws IOException, ParseException, XmlPullParserException
    {
        // All four candidate results are created up front. Only the one selected by parseState is
        // returned, and the rest are discarded.
        ArchiveQueryIQ archiveIQ = new ArchiveQueryIQ();
        QueryRecentArchiveIQ recentArchiveIQ = new QueryRecentArchiveIQ();
        ArchiveCountIQ archiveCountIQ = new ArchiveCountIQ();
        PullNotificationIQ notificationIQ = new PullNotificationIQ();
        // Empties the notification list and zeroes its sequence number before any parsing adds to
        // them.
        notificationIQ.getMessages().clear();
        notificationIQ.setSequenceNo(0);
        archiveIQ.getMessages ().clear ();
        packets.clear ();
        // Starts from the current event instead of calling next(), so a start tag the parser
        // already sits on is examined too.
        int tag = xmlPullParser.getEventType();

        Object iqObject = null;
        while (true)
        {
            if (tag == XmlPullParser.START_TAG)
            {
                // Both element names share one layout and fill the same archiveIQ.
                if (xmlPullParser.getName().equals("queryArchive") || xmlPullParser.getName().equals("queryLastArchives"))
                {
                    parseState = 2;
                    // If several recognised sections appear, each one overwrites parseState, and
                    // the last one decides which object is returned.
                    parseArchiveQuery ( xmlPullParser , archiveIQ );

                }
                else if (xmlPullParser.getName().equals("queryArchiveCount"))
                {
                    parseState = 1;
                    parseArchiveCount(xmlPullParser, archiveCountIQ);
                }
                else if (xmlPullParser.getName().equals("pullNotification"))
                {
                    parseState = 3;
                    parseNotifications(xmlPullParser, notificationIQ);
                }
                else if (xmlPullParser.getName().equals("queryRecentArchive"))
                {
                    parseState = 4;
                    parseRecentArchives(xmlPullParser, recentArchiveIQ);
                }
            }

            else if (tag == XmlPullParser.END_TAG)
            {
                // queryArchiveCount is checked as well because parseArchiveCount returns on the
                // end tag of its inner count element. That leaves the closing queryArchiveCount
                // tag for this loop to see on its next step.
                if (xmlPullParser.getName().equals("jeExtension") || xmlPullParser.getName().equals("queryArchiveCount"))
                {
                    break;
                }
            }
            tag = xmlPullParser.next ();
            // END_DOCUMENT also ends the loop, so a truncated stream returns whatever was parsed
            // so far.
            if (tag == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
        }

        try
        {
            // Maps the recorded branch to the object to return. With parseState still 0, iqObject
            // stays null and parseIQ returns null.
            switch (parseState)
            {
                case 1:
                    iqObject = archiveCountIQ;
                    break;
                case 2:
                    iqObject = archiveIQ;
                    break;
                case 3:
                    iqObject = notificationIQ;
                    break;
                case 4:
                    iqObject = recentArchiveIQ;
                    break;
                default:
                    break;
            }
        }
        finally
        {
            // Runs in finally, so the next parseIQ call on this same provider starts from 0 even
            // if the switch is left abruptly.
            parseState = 0;
        }

        return (IQ)iqObject;
    }

    /**
     * Advances past the queryArchiveCount start tag and reads the text of a count element as an
     * int into archiveCountIQ. It returns at count's end tag or at document end. A non-numeric
     * count throws NumberFormatException.
     */
    public void parseArchiveCount(XmlPullParser parser, ArchiveCountIQ archiveCountIQ) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (true)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals("count") )
                {
                    // Steps once into the element's content. Only a TEXT event is converted, so a
                    // count without text leaves the IQ's count at its default of 0.
                    eventType = parser.next();

                    if (eventType == XmlPullParser.TEXT)
                    {
                        archiveCountIQ.setCount(Integer.valueOf(parser.getText()).intValue());
                    }
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                if (parser.getName().equals("count") )
                {
                    break;
                }
            }

            eventType = parser.next ();
            if (eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
        }
    }

    /**
     * Reads the total count and the archives list of a queryArchive or queryLastArchives reply
     * into archiveIQ, and returns at either element's end tag. Messages are appended to the IQ's
     * own list, so they keep the order of the reply.
     */
    public void parseArchiveQuery(XmlPullParser parser, ArchiveQueryIQ archiveIQ) throws IOException, ParseException, XmlPullParserException
    {
        int eventType = parser.next();
        while (true)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals("count") )
                {
                    // nextText leaves the parser on count's end tag, which the END_TAG branch
                    // below ignores.
                    archiveIQ.setCount(Integer.valueOf(parser.nextText()).intValue());
                }
                else if (parser.getName().equals("archives") )
                {
                    List<Message> messages = archiveIQ.getMessages();
                    // parseArchiveMessages consumes everything up to the archives end tag, so this
                    // loop resumes after the list.
                    parseArchiveMessages(parser, messages);
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                if (parser.getName().equals("queryArchive") || parser.getName().equals("queryLastArchives"))
                {
                    break;
                }
            }
            eventType = parser.next ();
            if (eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
        }
    }

    /**
     * Collects messages from an archives or notifications list into the given list, and returns at
     * that list's end tag. Within each archive or notification entry, isProcessed and messageId
     * are read before the message and stamped on every message parsed after them in the same
     * entry. Example: an entry with isProcessed true, messageId m1 and then a message yields one
     * message marked processed with id m1. The next entry without those children gets false and an
     * empty id.
     */
    public void parseArchiveMessages(XmlPullParser parser, List<Message> messages) throws IOException, ParseException, XmlPullParserException
    {
        String messageId = "";
        boolean isProcessed = false;
        int eventType = parser.next();
        while (true)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals("isProcessed"))
                {
                    // Boolean.valueOf is true only for the text "true", ignoring case. Any other
                    // text gives false.
                    isProcessed = Boolean.valueOf(parser.nextText()).booleanValue();

                }
                else if(parser.getName().equals("messageId"))
                {
                    messageId = parser.nextText();

                }
                else if (parser.getName().equals("message") )
                {
                    // Every packet in the returned list is cast to Message and tagged with the
                    // flags read so far in this entry. Flags that appear after the message in the
                    // XML do not reach it.
                    List<Packet> packetList = PacketParserUtils.parseMessage ( parser );
                    for (Packet mPacket : packetList)
                    {
                        Message msg = (Message) mPacket;
                        msg.setProcessed(isProcessed);
                        msg.setMessageId(messageId);
                        messages.add ( msg );
                    }
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                // Clearing at each entry's end tag keeps one entry's flags from leaking into the
                // next.
                if (parser.getName().equals("archive") || parser.getName().equals("notification"))
                {
                    messageId = "";
                    isProcessed = false;

                }
                else if (parser.getName().equals("archives") || parser.getName().equals("notifications"))
                {
                    break;
                }
            }

            eventType = parser.next ();
            if (eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
        }
    }

    /**
     * Fills a PullNotificationIQ from a pullNotification section and returns at that section's end
     * tag. The text of totalItems becomes the sequence number. The notifications list is read by
     * parseArchiveMessages, which resets its flags on each notification end tag.
     */
    public void parseNotifications(XmlPullParser parser, PullNotificationIQ notificationsIQ) throws IOException, ParseException, XmlPullParserException
    {
        int eventType = parser.next ();
        while (true)
        {

            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals("totalItems"))
                {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT)
                    {
                        // Non-numeric totalItems throws NumberFormatException. If totalItems has
                        // no text, the sequence number keeps the 0 set in parseIQ.
                        int sequenceNo = Integer.valueOf( parser.getText() ).intValue ();
                        notificationsIQ.setSequenceNo ( sequenceNo );
                    }
                }
                else if (parser.getName().equals("notifications"))
                {
                    List<Message> messages = notificationsIQ.getMessages ();
                    parseArchiveMessages(parser, messages );
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                if (parser.getName().equals("pullNotification"))
                {
                    break;
                }
            }

            eventType = parser.next ();
            if (eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
        }
    }

    /**
     * Reads totalItems as the count and queryContext as plain text. The archives section is handed
     * to parseArchiveEntries. Returns at queryRecentArchive's end tag or at document end.
     */
    private void parseRecentArchives(XmlPullParser parser, QueryRecentArchiveIQ queryRecentArchiveIQ) throws IOException, ParseException, XmlPullParserException
    {
        int eventType = parser.next();
        while (true)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals("totalItems") )
                {
                    queryRecentArchiveIQ.setCount(Integer.valueOf(parser.nextText()).intValue());
                }
                else if(parser.getName().equals("queryContext"))
                {
                    // queryContext is stored verbatim and is not interpreted here.
                    queryRecentArchiveIQ.setQueryContext(parser.nextText());
                }
                else if (parser.getName().equals("archives") )
                {
                    parseArchiveEntries(parser,queryRecentArchiveIQ);
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                if (parser.getName().equals("queryRecentArchive"))
                {
                    break;
                }
            }

            eventType = parser.next ();
            if (eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
        }
    }

    /**
     * Unlike the other helpers, this one calls next() at the top of each pass, because the parser
     * still sits on the archives start tag when it is called. Every archive entry has its own
     * type, isDeleted and isProcessed values. These are applied to messages, offline files and
     * chat-room files that come after them within the same entry. The method returns at the
     * archives end tag or at document end.
     */
    private void parseArchiveEntries(XmlPullParser parser, QueryRecentArchiveIQ recentArchiveIQ) throws IOException, ParseException, XmlPullParserException
    {
        while (true)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals("archive") )
                {
                    // These are declared fresh for each entry, so values never carry over between
                    // entries.
                    String archiveType = "";
                    boolean isDeleted = false;
                    boolean isProcessed = false;
                    while (true)
                    {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.START_TAG)
                        {
                            if (parser.getName().equals("isProcessed"))
                            {
                                isProcessed=Boolean.parseBoolean(parser.nextText());
                            }
                            else if(parser.getName().equals("isDeleted"))
                            {
                                isDeleted = Boolean.parseBoolean(parser.nextText());
                            }
                            else if (parser.getName().equals("type"))
                            {
                                archiveType = parser.nextText();
                            }
                            else if (parser.getName().equals("message"))
                            {
                                // Each message is tagged with the current entry's processed,
                                // deleted and type values, then added to the IQ's message list.
                                List<Packet> packetList = PacketParserUtils.parseMessage(parser);
                                for (Packet packet : packetList)
                                {
                                    Message msg = (Message)packet;
                                    msg.setProcessed(isProcessed);
                                    msg.setDeleted(isDeleted);
                                    msg.setArchiveType(archiveType);
                                    recentArchiveIQ.getMessages().add(msg);
                                }
                            }
                            else if (parser.getName().equals("file"))
                            {
                                // parseFiles starts from the current file start tag and returns on
                                // its end tag, so this inner loop then continues with the entry's
                                // next child.
                                parseFiles(parser, recentArchiveIQ.getOfflineFiles(), isProcessed, isDeleted);
                            }
                            else if (parser.getName().equals("chatRoomShared"))
                            {
                                parseChatRoomFiles(parser, recentArchiveIQ.getSharedFiles(), isProcessed, isDeleted);
                            }
                        }
                        else if (eventType == XmlPullParser.END_TAG)
                        {
                            // Only the end tag of the entry leaves the inner loop. The end tags of
                            // nested elements are passed over.
                            if (parser.getName().equals("archive"))
                            {
                                break;
                            }
                        }
                        else if (eventType == XmlPullParser.END_DOCUMENT)
                        {
                            break;
                        }
                    }
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                if (parser.getName().equals("archives"))
                {
                    break;
                }
            }
            // eventType may have been set by the inner entry loop, so a document that ends inside
            // an entry stops this loop too.
            if (eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
        }
    }

    /**
     * Builds one OfflineFile from the attributes of the file element the parser is on, appends it
     * to files, and returns at that element's end tag. An element without a non-empty id attribute
     * adds nothing. Unread is set to the inverse of processed. A creationDate that does not match
     * the format throws ParseException.
     */
    private void parseFiles(XmlPullParser parser, List<OfflineFile> files, boolean isProcessed, boolean isDeleted) throws IOException, ParseException, XmlPullParserException
    {
        int eventType = parser.getEventType();
        date.setTimeZone ( TimeZone.getTimeZone ( "UTC" ) );
        while (true)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals("file") && !TextUtils.isEmpty(parser.getAttributeValue("", "id")))
                {
                    OfflineFile offlineFile = new OfflineFile();
                    offlineFile.setProcessed(isProcessed);
                    offlineFile.setUnread(!isProcessed);
                    offlineFile.setDeleted(isDeleted);
                    offlineFile.setFileId(parser.getAttributeValue("", "id"));
                    offlineFile.setFilename(parser.getAttributeValue("", "name"));

                    String size = parser.getAttributeValue("", "size");
                    // A missing or empty size becomes 0. A non-numeric size throws
                    // NumberFormatException.
                    if (!TextUtils.isEmpty(size))
                    {
                        offlineFile.setFilesize(Long.valueOf(size).longValue());
                    }
                    else
                    {
                        offlineFile.setFilesize(0);
                    }

                    String sender = parser.getAttributeValue("", "sender");
                    // parseBareAddress keeps only the part before the resource slash, for both
                    // sender and receiver.
                    offlineFile.setPeer(StringUtils.parseBareAddress(sender));
                    String receiver = parser.getAttributeValue( "" , "receiver" );
                    offlineFile.setReceiver(StringUtils.parseBareAddress(receiver));
                    offlineFile.setFileaddr(parser.getAttributeValue( "" , "accessableURL" ));
                    date.setTimeZone ( TimeZone.getTimeZone ( "UTC" ) );
                    offlineFile.setTimeStamp(date.parse(parser.getAttributeValue("", "creationDate")));
                    String status = parser.getAttributeValue("", "status");

                    // Only the five listed status values are copied. Any other value, or a missing
                    // one, leaves filestatus unset.
                    if (!TextUtils.isEmpty(status))
                    {
                        if (status.equals("active"))
                        {
                            offlineFile.setFilestatus("active");
                        }
                        else if (status.equals("dead"))
                        {
                            offlineFile.setFilestatus("dead");
                        }
                        else if (status.equals("received"))
                        {
                            offlineFile.setFilestatus("received");
                        }
                        else if (status.equals("refused"))
                        {
                            offlineFile.setFilestatus("refused");
                        }
                        else if (status.equals("ignore"))
                        {
                            offlineFile.setFilestatus("ignore");
                        }
                    }

                    files.add(offlineFile);
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                if (parser.getName().equals("file"))
                {
                    break;
                }
            }
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
        }
    }

    /**
     * Performs the same walk as parseFiles for a chatRoomShared element. The room's JID becomes
     * peer, and the uploader's bare address becomes senderId. downloadCount falls back to 0 when
     * absent or empty. A non-numeric size or downloadCount throws NumberFormatException, and a
     * mismatched creationDate throws ParseException.
     */
    private void parseChatRoomFiles(XmlPullParser parser, List<ChatRoomSharedFile> files, boolean isProcessed, boolean isDeleted) throws IOException, ParseException, XmlPullParserException
    {
        int eventType = parser.getEventType();
        date.setTimeZone ( TimeZone.getTimeZone ( "UTC" ) );
        while (true)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // A shared-file element without an id adds nothing to the list.
                if (parser.getName().equals("chatRoomShared") && !TextUtils.isEmpty(parser.getAttributeValue("", "id")))
                {
                    ChatRoomSharedFile file = new ChatRoomSharedFile();
                    file.setProcessed(isProcessed);
                    file.setUnread(!isProcessed);
                    file.setDeleted(isDeleted);
                    file.setFileId(parser.getAttributeValue("", "id"));
                    file.setPeer(parser.getAttributeValue("", "chatRoomJID"));
                    file.setFilename(parser.getAttributeValue("", "name"));

                    String size = parser.getAttributeValue("", "size");
                    if (!TextUtils.isEmpty(size))
                    {
                        file.setFilesize(Long.valueOf(size).longValue());
                    }
                    else
                    {
                        file.setFilesize(0);
                    }

                    String downloadCount = parser.getAttributeValue("", "downloadCount");
                    if (!TextUtils.isEmpty(downloadCount))
                    {
                        file.setDownloadCount(Integer.valueOf(downloadCount));
                    }
                    else
                    {
                        file.setDownloadCount(0);
                    }

                    String sender = parser.getAttributeValue("", "uploader");
                    file.setSenderId(StringUtils.parseBareAddress(sender));
                    file.setFileaddr(parser.getAttributeValue("" , "accessableURL"));
                    date.setTimeZone(TimeZone.getTimeZone ( "UTC" ));
                    file.setTimeStamp(date.parse(parser.getAttributeValue("", "creationDate")));

                    String status = parser.getAttributeValue("", "status");
                    // As in parseFiles, only the five known status values are copied, and anything
                    // else leaves the status unset.
                    if (!TextUtils.isEmpty(status))
                    {
                        if (status.equals("active"))
                        {
                            file.setFilestatus("active");
                        }
                        else if (status.equals("dead"))
                        {
                            file.setFilestatus("dead");
                        }
                        else if (status.equals("received"))
                        {
                            file.setFilestatus("received");
                        }
                        else if (status.equals("refused"))
                        {
                            file.setFilestatus("refused");
                        }
                        else if (status.equals("ignore"))
                        {
                            file.setFilestatus("ignore");
                        }
                    }

                    files.add(file);
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                if (parser.getName().equals("chatRoomShared"))
                {
                    break;
                }
            }
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
        }
    }
}
