/*
 * Stores non-text chat messages (files, images, voice) in the content provider table at
 * NonTextMessages.CONTENT_URI. On insert and update it turns NonTextMessage objects into
 * ContentValues rows, and on query it rebuilds them from cursor rows. Most lookups, updates and
 * deletes match on the nid column, which holds the message's getBid value, and a few match on
 * packet_id instead. Timestamps are written as strings in the millisecond format and read back
 * with either of two shared SimpleDateFormat fields, and each format or parse call runs under the
 * instance lock. markInterruptedTransfers feeds rows back through update, and
 * replaceFilePathPrefixes rewrites every stored filepath in place.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.servercachetransfer.CacheFile;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.NonTextImage;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.StoragePaths;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class NonTextMessageStore {
    /**
     * Volatile is required for the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees a fully built object.
     */
    private static volatile NonTextMessageStore instance;
    private static final String tag = NonTextMessageStore.class.getSimpleName();
    private Context context;
    /**
     * Shared by insert and both read paths; SimpleDateFormat holds mutable state, so every format
     * and parse call on it is wrapped in synchronized(this).
     */
    DateFormat timestampMillisFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH);
    /**
     * Used only when reading a stored string that DateUtils.isSecondFormat accepts; insert always
     * writes the millisecond form, so this handles rows stored without milliseconds.
     */
    DateFormat timestampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
            Locale.ENGLISH);

    public NonTextMessageStore(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from both constructing
     * one.
     */
    public static NonTextMessageStore getInstance(Context context) {
        if (instance == null) {
            synchronized (NonTextMessageStore.class) {
                if (instance == null) {
                    // The application context is stored rather than the caller's, so the
                    // long-lived singleton does not hold on to a shorter-lived context; later
                    // calls reuse the first instance, whatever context they pass.
                    instance = new NonTextMessageStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 插入一条新的非文本消息记录
     *
     * @param msg 非文本消息
     */
    public void insert(NonTextMessage msg) {
        ContentValues cv = new ContentValues(32);

        // The nid column receives getBid(); update, getByNid, setUnread and most other writes use
        // it as their row key.
        cv.put("nid", msg.getBid());
        cv.put("packet_id", msg.getPacketId());
        cv.put("participant", msg.getParticipant());
        cv.put("senderId", msg.getSenderId());
        cv.put("senderName", msg.getSenderName());
        cv.put("mimetype", msg.getMimeType());
        // Only filepath and filename are passed through XML entity unescaping before storage; the
        // other string fields are stored as the message holds them.
        cv.put("filepath", ChatHelper.unescapeXmlEntities(msg.getFilepath()));
        cv.put("fileaddr", msg.getFileaddr());
        cv.put("filename", ChatHelper.unescapeXmlEntities(msg.getFileName()));
        cv.put("progress", msg.getProgress());
        String timestamp;
        // Takes the same lock as the parse calls in getMessages and getByNid, because the format
        // object is shared.
        synchronized (this) {
            timestamp = timestampMillisFormat.format(msg.getTimeStamp());
        }
        cv.put("timestamp", timestamp);
        cv.put("status", msg.getStatus());
        // Flags are stored as 1/0 integers.
        cv.put("islocal", msg.isLocal() ? 1 : 0);
        cv.put("iserror", msg.isError() ? 1 : 0);
        // Every new row starts unread whatever the message says; only setUnread changes this
        // column afterwards.
        cv.put("isunread", 1); // 默认为未读
        cv.put("voicelength", msg.getVoiceLength());
        cv.put("fileLength", msg.getFileLength());
        cv.put("direction", msg.getDirection());
        cv.put("download_url_small", msg.getSmallUrl());
        cv.put("download_url_src", msg.getSrcUrl());
        cv.put("fileid", msg.getFileId());
        cv.put("is_highQuality", msg.isHighQuality() ? 1 : 0);
        cv.put("image_width", msg.getImageWidth());
        cv.put("image_height", msg.getImageHeight());
        // This method does no existence check itself; hasNid or hasPacketId can be called first to
        // avoid a second row for the same message.
        context.getContentResolver().insert(NonTextMessages.CONTENT_URI, cv);
    }

    /**
     * 查询获取该参与人的消息列表
     *
     * @param participant 参与人（即聊天者的id）
     * @param limit       每次加载的条数
     * @param offset      消息的偏移量
     */
    public HashMap<String, NonTextMessage> getMessageMap(String participant, int limit, int offset) {
        // Keyed by bid. If two rows in the page share a bid, the one iterated later overwrites the
        // earlier, and because rows arrive newest first, the older row is kept.
        HashMap<String, NonTextMessage> msgMap = new HashMap<String, NonTextMessage>();
        List<NonTextMessage> msgList = getMessages(participant, limit, offset);
        NonTextMessage msg;
        Iterator<NonTextMessage> iterator = msgList.iterator();
        while (iterator.hasNext()) {
            msg = iterator.next();
            msgMap.put(msg.getBid(), msg);
        }

        return msgMap;
    }

    /**
     * 查询获取该参与人的消息列表
     *
     * @param participant 参与人（即聊天者的id）
     * @param limit       每次加载的条数
     * @param offset      消息的偏移量
     */
    public List<NonTextMessage> getMessages(String participant, int limit, int offset) {
        List<NonTextMessage> mMessages = new ArrayList<NonTextMessage>();
        String select = "participant=?";
        String[] selectionArgs = new String[]{participant};
        // LIMIT and OFFSET ride inside the sort-order string, so the provider's ORDER BY clause
        // receives them. With limit 20 and offset 40, this yields the 41st to 60th newest rows for
        // the participant. The values are ints, so no quoting is involved.
        String sortOrder = "timestamp DESC LIMIT "
                + limit + " OFFSET " + offset;
        Cursor cursor = context.getContentResolver().query(NonTextMessages.CONTENT_URI, null, select,
                selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String nid = cursor.getString(cursor
                        .getColumnIndex("nid"));
                String packet_id = cursor.getString(cursor
                        .getColumnIndex("packet_id"));
                String senderid = cursor.getString(cursor
                        .getColumnIndex("senderId"));
                String sendername = cursor.getString(cursor
                        .getColumnIndex("senderName"));
                int mimetype = cursor.getInt(cursor
                        .getColumnIndex("mimetype"));
                String filepath = cursor.getString(cursor
                        .getColumnIndex("filepath"));
                String fileaddr = cursor.getString(cursor
                        .getColumnIndex("fileaddr"));
                // The timestamp is a formatted string, so DESC ordering is lexical; it matches
                // time order because the pattern is zero-padded and starts with the year.
                String timeStampString = cursor.getString(cursor
                        .getColumnIndex("timestamp"));
                String filename = cursor.getString(cursor
                        .getColumnIndex("filename"));
                double progress = cursor.getDouble(cursor
                        .getColumnIndex("progress"));
                int status = cursor.getInt(cursor
                        .getColumnIndex("status"));
                boolean islocal = cursor.getInt(cursor
                        .getColumnIndex("islocal")) == 1;
                boolean iserror = cursor.getInt(cursor
                        .getColumnIndex("iserror")) == 1;
                // voicelength is read with getInt and widened to long.
                long voicelen = cursor.getInt(cursor
                        .getColumnIndex("voicelength"));
                long filelen = cursor.getLong(cursor
                        .getColumnIndex("fileLength"));
                int direction = cursor.getInt(cursor
                        .getColumnIndex("direction"));
                String fileId = cursor.getString(cursor
                        .getColumnIndex("fileid"));
                String smallUrl = cursor.getString(cursor
                        .getColumnIndex("download_url_small"));
                String srcUrl = cursor.getString(cursor
                        .getColumnIndex("download_url_src"));
                // insert never writes transfer_size; only update fills it, so a row that has never
                // been updated reads back whatever the column holds by default.
                long transferSize = cursor.getLong(cursor
                        .getColumnIndex("transfer_size"));

                boolean isHighQuality = cursor.getInt(cursor.getColumnIndex("is_highQuality")) == 1;
                int imageWidth = cursor.getInt(cursor
                        .getColumnIndex("image_width"));
                int imageHeight = cursor.getInt(cursor
                        .getColumnIndex("image_height"));
                NonTextMessage msg = new NonTextMessage(nid);
                msg.setPacketId(packet_id);
                // Taken from the argument rather than the cursor, since the query already filters
                // on this exact participant.
                msg.setParticipant(participant);
                msg.setSenderId(senderid);
                msg.setSenderName(sendername);
                msg.setMimeType(mimetype);
                msg.setFilepath(filepath);
                msg.setFileaddr(fileaddr);
                msg.setFileName(filename);
                msg.setProgress(progress);
                msg.setFileId(fileId);
                msg.setSmallUrl(smallUrl);
                msg.setSrcUrl(srcUrl);
                msg.setTransfersize(transferSize);
                msg.setHighQuality(isHighQuality);
                msg.setImageWidth(imageWidth);
                msg.setImageHeight(imageHeight);
                // A parse failure is only printed. The message keeps NonTextMessage's default
                // timestamp and is still added to the list.
                try {
                    synchronized (this) {
                        // Picks the parser by the shape of the stored string: second-precision
                        // strings go to timestampFormat, and everything else goes to the
                        // millisecond format.
                        if (timeStampString != null && DateUtils.isSecondFormat(timeStampString)) {
                            msg.setTimeStamp(timestampFormat.parse(timeStampString));
                        } else {
                            msg.setTimeStamp(timestampMillisFormat.parse(timeStampString));
                        }
                    }
                } catch (ParseException e) {

                    e.printStackTrace();
                }
                msg.setStatus(status);
                msg.setLocal(islocal);
                msg.setError(iserror);
                msg.setVoiceLength(voicelen);
                msg.setFileLength(filelen);
                msg.setDirection(direction);
                mMessages.add(msg);
            }
            cursor.close();
        }
        // The list is empty when the cursor is null or the participant has no rows in the
        // requested window.
        return mMessages;
    }

    /**
     * 删除以参与人为条件的消息记录
     *
     * @param participant 参与人
     */
    public void deleteByParticipant(String participant) {
        // Removes every row for the participant in one provider call.
        String where = "participant=?";
        String[] selectionArgs = new String[]{participant};

        context.getContentResolver().delete(NonTextMessages.CONTENT_URI,
                where, selectionArgs);
    }

    /**
     * 删除以消息的唯一id为条件的消息
     *
     * @param xmppId 消息的唯一id
     */
    public void deleteByNid(String xmppId) {
        // The parameter is matched against the nid column.
        String where = "nid=?";
        String[] selectionArgs = new String[]{xmppId};

        context.getContentResolver().delete(NonTextMessages.CONTENT_URI,
                where, selectionArgs);
    }

    public void deleteByPacketId(String packetId) {
        // Removes every row with this packet_id, which can be more than one.
        String where = "packet_id=?";
        String[] selectionArgs = new String[]{packetId};

        context.getContentResolver().delete(NonTextMessages.CONTENT_URI,
                where, selectionArgs);
    }

    /**
     * 更新消息
     *
     * @param msg 非文本消息
     */
    public void update(NonTextMessage msg) {
        // Only transfer-related columns are written. isunread is left as stored.
        ContentValues cv = new ContentValues(16);
        // The message's bid selects the row. Columns outside this set, such as filename, timestamp
        // and isunread, keep their stored values.
        cv.put("download_url_small", msg.getSmallUrl());
        cv.put("download_url_src", msg.getSrcUrl());
        cv.put("transfer_size", msg.getTransfersize());
        cv.put("fileid", msg.getFileId());
        cv.put("filepath", msg.getFilepath());
        cv.put("fileaddr", msg.getFileaddr());
        cv.put("progress", msg.getProgress());
        cv.put("status", msg.getStatus());
        cv.put("iserror", msg.isError());
        String where = "nid=?";
        String[] selectionArgs = new String[]{msg.getBid()};
        // If no row has this nid, nothing changes; there is no insert fallback.
        context.getContentResolver().update(NonTextMessages.CONTENT_URI, cv,
                where, selectionArgs);
    }

    /**
     * 设置消息的未读状态
     *
     * @param nid      消息的唯一id
     * @param isUnRead 未读状态
     */
    public void setUnread(String nid, int isUnRead) {
        // A null or empty nid skips the write without any notice.
        if (!TextUtils.isEmpty(nid)) {
            ContentValues cv = new ContentValues();
            // Stored as given; getByNid treats only the value 1 as unread.
            cv.put("isunread", isUnRead);
            String where = "nid=?";
            String[] selectionArgs = new String[]{nid};
            context.getContentResolver().update(NonTextMessages.CONTENT_URI, cv,
                    where, selectionArgs);
        }
    }

    /**
     * 更新消息的文件名和存储路径
     *
     * @param name 文件名
     * @param path 文件存储路径
     * @param nid  消息的id
     */
    public void updateFileInfo(String name, String path, String nid) {
        // Name and path are stored as passed, without the XML unescaping that insert applies.
        ContentValues cv = new ContentValues();
        cv.put("filename", name);
        cv.put("filepath", path);
        String where = "nid=?";
        String[] selectionArgs = new String[]{nid};
        context.getContentResolver().update(NonTextMessages.CONTENT_URI, cv,
                where, selectionArgs);
    }

    /**
     * 通过nid获取一条非文本消息msg
     *
     * @param nid 消息的唯一id
     * @return 找到的消息，没有则为null
     */
    public NonTextMessage getByNid(String nid) {
        NonTextMessage msg = null;
        // A null or empty nid returns null without querying.
        if (!TextUtils.isEmpty(nid)) {
            String where = "nid=?";
            String[] selectionArgs = new String[]{nid};

            Cursor cursor = context.getContentResolver().query(
                    NonTextMessages.CONTENT_URI, null, where, selectionArgs, null);
            if (cursor != null) {
                // msg is rebuilt on each pass, so if several rows share the nid, the last row
                // returned wins.
                while (cursor.moveToNext()) {
                    String packet_id = cursor
                            .getString(cursor
                                    .getColumnIndex("packet_id"));
                    String senderid = cursor.getString(cursor
                            .getColumnIndex("senderId"));
                    String sendername = cursor
                            .getString(cursor
                                    .getColumnIndex("senderName"));
                    int mimetype = cursor.getInt(cursor
                            .getColumnIndex("mimetype"));
                    String filepath = cursor
                            .getString(cursor
                                    .getColumnIndex("filepath"));
                    String filename = cursor
                            .getString(cursor
                                    .getColumnIndex("filename"));
                    String fileaddr = cursor
                            .getString(cursor
                                    .getColumnIndex("fileaddr"));
                    double progress = cursor.getDouble(cursor
                            .getColumnIndex("progress"));
                    String timeStampString = cursor
                            .getString(cursor
                                    .getColumnIndex("timestamp"));
                    int status = cursor
                            .getInt(cursor
                                    .getColumnIndex("status"));
                    boolean islocal = cursor.getInt(cursor
                            .getColumnIndex("islocal")) == 1;
                    boolean iserror = cursor.getInt(cursor
                            .getColumnIndex("iserror")) == 1;
                    // Only this lookup reads isunread, handing it to setVoiceUnread; getMessages
                    // leaves that field unset.
                    boolean isunread = cursor.getInt(cursor
                            .getColumnIndex("isunread")) == 1;
                    long voicelen = cursor.getInt(cursor
                            .getColumnIndex("voicelength"));
                    long filelen = cursor.getLong(cursor
                            .getColumnIndex("fileLength"));
                    String participant = cursor.getString(cursor
                            .getColumnIndex("participant"));
                    int direction = cursor
                            .getInt(cursor
                                    .getColumnIndex("direction"));
                    String fileId = cursor.getString(cursor
                            .getColumnIndex("fileid"));
                    String smallUrl = cursor.getString(cursor
                            .getColumnIndex("download_url_small"));
                    String srcUrl = cursor.getString(cursor
                            .getColumnIndex("download_url_src"));
                    long transferSize = cursor.getLong(cursor
                            .getColumnIndex("transfer_size"));
                    boolean isHighQuality = cursor.getInt(cursor.getColumnIndex("is_highQuality")) == 1;
                    int imageWidth = cursor.getInt(cursor
                            .getColumnIndex("image_width"));
                    int imageHeight = cursor.getInt(cursor
                            .getColumnIndex("image_height"));

                    msg = new NonTextMessage(nid);
                    msg.setPacketId(packet_id);
                    msg.setParticipant(participant);
                    msg.setSenderId(senderid);
                    msg.setSenderName(sendername);
                    msg.setMimeType(mimetype);
                    msg.setFilepath(filepath);
                    msg.setFileName(filename);
                    msg.setProgress(progress);
                    msg.setFileaddr(fileaddr);
                    msg.setFileId(fileId);
                    msg.setSmallUrl(smallUrl);
                    msg.setSrcUrl(srcUrl);
                    msg.setTransfersize(transferSize);
                    msg.setHighQuality(isHighQuality);
                    // setTime receives DateUtils.toTime of the raw timestamp string, separate from
                    // the Date that setTimeStamp gets from the parse below.
                    msg.setTime(DateUtils.toTime(cursor.getString(cursor.getColumnIndex("timestamp"))));
                    msg.setImageWidth(imageWidth);
                    msg.setImageHeight(imageHeight);
                    try {
                        synchronized (this) {
                            if (timeStampString != null && DateUtils.isSecondFormat(timeStampString)) {
                                msg.setTimeStamp(timestampFormat
                                        .parse(timeStampString));
                            } else {
                                msg.setTimeStamp(timestampMillisFormat
                                        .parse(timeStampString));
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    msg.setStatus(status);
                    msg.setLocal(islocal);
                    msg.setError(iserror);
                    msg.setVoiceUnread(isunread);
                    msg.setVoiceLength(voicelen);
                    msg.setFileLength(filelen);
                    msg.setDirection(direction);
                }
                cursor.close();
            }
        }
        // Null when the nid is empty, the cursor is null or no row matches.
        return msg;
    }

    /**
     * 判断是否存在packetid为指定packetId的非文本消息
     *
     * @param packetId 消息唯一id
     */
    public boolean hasPacketId(String packetId) {
        boolean exists = false;
        // A null packetId is logged and reported as absent instead of being queried.
        if (packetId == null) {
            JeLog.d(tag,
                    "nonTextMessage isPacketIdExist called, but packetId is null");
        } else {
            // check if a message row has already been inserted with this
            // packetId
            String where = "packet_id=?";
            String[] selectionArgs = new String[]{packetId};

            // Only _id is projected, because the query just tests whether any row matches.
            String[] projection = new String[]{"_id"};

            Cursor cursor = context.getContentResolver().query(
                    NonTextMessages.CONTENT_URI, projection, where,
                    selectionArgs, null);
            if (cursor != null) {
                // moveToNext is true only if at least one row matched.
                exists = cursor.moveToNext();
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * 判断该消息是否存在
     *
     * @param nid 消息唯一id
     */
    public boolean hasNid(String nid) {
        boolean exists = false;
        // Same existence test as hasPacketId, matched on nid instead.
        if (nid == null) {
            JeLog.d(tag,
                    "nonTextMessage isPacketIdExist called, but packetId is null");
        } else {
            // check if a message row has already been inserted with this
            // nid
            String where = "nid=?";
            String[] selectionArgs = new String[]{nid};

            String[] projection = new String[]{"_id"};

            Cursor cursor = context.getContentResolver().query(
                    NonTextMessages.CONTENT_URI, projection, where,
                    selectionArgs, null);
            if (cursor != null) {
                exists = cursor.moveToNext();
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * 获取消息的未读标志
     *
     * @param packetId 消息的packetid
     */
    public int getUnreadFlag(String packetId) {
        // The result stays 0 for an empty packetId or when no row matches; with several matches,
        // the last row's value wins.
        int unreadFlag = 0;
        if (!TextUtils.isEmpty(packetId)) {
            String where = "packet_id=?";
            String[] selectionArgs = new String[]{packetId};
            String[] projection = new String[]{"isunread"};
            Cursor cursor = context.getContentResolver().query(
                    NonTextMessages.CONTENT_URI, projection, where,
                    selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 is isunread, the only column projected.
                    unreadFlag = cursor.getInt(0);
                }
                cursor.close();
            }
        }

        return unreadFlag;
    }

    /**
     * 将中断的消息检索出来存为出错消息
     */
    public void markInterruptedTransfers() {
        // Matches rows whose status is any of the three values below. Each one is rewritten
        // through update with status TRANSFER_INTERTUPT_ERROR and the error flag set.
        String where = "status=? or status=? or status=?";

        String[] selectionArgs = new String[]{String.valueOf(1),
                String.valueOf(8),
                String.valueOf(5)};

        // Full rows are fetched because update needs the URL, fileid, path and progress columns.
        // The updates run while this cursor is still open.
        Cursor cursor = context.getContentResolver().query(
                NonTextMessages.CONTENT_URI, null, where, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {

                    String nid = cursor
                            .getString(cursor
                                    .getColumnIndex("nid"));
                    String filepath = cursor
                            .getString(cursor
                                    .getColumnIndex("filepath"));
                    String fileaddr = cursor
                            .getString(cursor
                                    .getColumnIndex("fileaddr"));
                    double progress = cursor.getDouble(cursor
                            .getColumnIndex("progress"));
                    long transfersize = cursor
                            .getLong(cursor
                                    .getColumnIndex("transfer_size"));
                    String fileId = cursor.getString(cursor.getColumnIndex("fileid"));
                    String smallUrl = cursor.getString(cursor.getColumnIndex("download_url_small"));
                    String srcUrl = cursor.getString(cursor.getColumnIndex("download_url_src"));

                    // Nid, path, address, progress, transfer size, URLs and fileid are carried into
                    // the new message, since update() writes the URL and fileid columns from this
                    // object.
                    NonTextMessage msg = new NonTextMessage(nid);
                    // Only the status and the error flag change; the other fields set here echo
                    // the row's current values back into update.
                    msg.setStatus(NonTextMessage.TRANSFER_INTERTUPT_ERROR);
                    msg.setFilepath(filepath);
                    msg.setFileaddr(fileaddr);
                    msg.setProgress(progress);
                    msg.setTransfersize(transfersize);
                    msg.setFileId(fileId);
                    msg.setSmallUrl(smallUrl);
                    msg.setSrcUrl(srcUrl);
                    msg.setError(true);
                    update(msg);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
    }

    /**
     * 获取该参与人的所有图片
     *
     * @param ctx         用于检查消息是否存在的上下文
     * @param participant 参与人
     */
    public List<NonTextImage> getImages(Context ctx, String participant) {
        // ctx is used only for the BaseMessageHelper existence check; the query itself uses the
        // store's own context.
        List<NonTextImage> imagePaths = new ArrayList<NonTextImage>();
        if (!TextUtils.isEmpty(participant)) {
            // Only rows whose mimetype equals 1 are read.
            String where = "participant=? AND mimetype=?";
            String[] selectionArgs = new String[]{participant,
                    String.valueOf(1)};

            Cursor cursor = context.getContentResolver().query(
                    NonTextMessages.CONTENT_URI, null, where, selectionArgs,
                    "timestamp ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String xmppId = cursor
                            .getString(cursor
                                    .getColumnIndex("nid"));
                    int status = cursor
                            .getInt(cursor
                                    .getColumnIndex("status"));
                    int direction = cursor
                            .getInt(cursor
                                    .getColumnIndex("direction"));
                    String fileName = cursor
                            .getString(cursor
                                    .getColumnIndex("filename"));
                    String filepath = cursor
                            .getString(cursor
                                    .getColumnIndex("filepath"));
                    // filepath_large and filepath_middle are the columns filled by
                    // setFilePathByType.
                    String filepathLarge = cursor
                            .getString(cursor
                                    .getColumnIndex("filepath_large"));
                    String filepathMiddle = cursor
                            .getString(cursor
                                    .getColumnIndex("filepath_middle"));
                    String timestamp = cursor.getString(cursor
                            .getColumnIndex("timestamp"));
                    String senderid = cursor.getString(cursor.getColumnIndex("senderId"));
                    boolean isHighQuality = cursor.getInt(cursor.getColumnIndex("is_highQuality")) == 1;
                    String srcUrl = cursor.getString(cursor
                            .getColumnIndex("download_url_src"));
                    int imageWidth = cursor
                            .getInt(cursor
                                    .getColumnIndex("image_width"));
                    int imageHeight = cursor
                            .getInt(cursor
                                    .getColumnIndex("image_height"));
                    // A row is kept only if BaseMessageHelper still knows the nid, a filepath is
                    // stored and that file exists on disk. The conditions short-circuit left to
                    // right.
                    if (BaseMessageHelper.getInstance(ctx).exists(xmppId) && filepath != null && new File(filepath).exists()) {
                        // Rows in direction codeOne are added whatever their status, with
                        // participant "own" and high quality forced to false.
                        if (direction == AppConstants.codeOne) {
                            // 自己发送的图片
                            NonTextImage image = new NonTextImage(xmppId);
                            image.setName(fileName);
                            image.setPath(filepath);
                            image.setLargePath(filepathLarge);
                            image.setMiddlePath(filepathMiddle);
                            image.setUrl(srcUrl);
                            image.setParticipant("own");
                            image.setTime(timestamp);
                            image.setHighQuality(false);
                            image.setSend(true);
                            image.setImageWidth(imageWidth);
                            image.setImageHeight(imageHeight);
                            imagePaths.add(image);
                        } else if (direction == AppConstants.codeZero || direction == AppConstants.codeTwo) {
                            // 接收成功
                            if (status == 2) {
                                // Received directions are added only when status equals 2. For
                                // codeTwo the sender becomes "own". For codeZero in a participant
                                // without "@jeconference", the sender becomes the participant.
                                // Otherwise the stored senderId stays, so a participant such as
                                // "x@jeconference" keeps each row's own sender.
                                NonTextImage image = new NonTextImage(xmppId);
                                if (direction == AppConstants.codeTwo) {
                                    senderid = "own";
                                } else {
                                    if (!participant.contains("@jeconference")) {
                                        // 非群聊，发送者即参与人
                                        senderid = participant;
                                    }
                                }
                                image.setName(fileName);
                                image.setPath(filepath);
                                image.setLargePath(filepathLarge);
                                image.setMiddlePath(filepathMiddle);
                                image.setUrl(srcUrl);
                                image.setParticipant(senderid);
                                image.setTime(timestamp);
                                image.setHighQuality(isHighQuality);
                                image.setSend(false);
                                image.setImageWidth(imageWidth);
                                image.setImageHeight(imageHeight);
                                imagePaths.add(image);
                            }
                        }
                    }
                }
                cursor.close();
            }
        }
        // Empty when participant is null or empty, or when no row passes the filters.
        return imagePaths;
    }

    /**
     * 更新消息的packetid
     *
     * @param nid      消息的唯一id
     * @param packetId 新的packetid
     */
    public void updatePacketId(String nid, String packetId) {
        ContentValues cv = new ContentValues();
        // Replaces packet_id on every row with this nid.
        cv.put("packet_id", packetId);
        String where = "nid=?";
        String[] selectionArgs = new String[]{nid};
        context.getContentResolver().update(NonTextMessages.CONTENT_URI, cv,
                where, selectionArgs);
    }

    /**
     * 设置语音文件的时长
     *
     * @param nid         消息的唯一id
     * @param voiceLength 语音文件时长
     */
    public void setVoiceLength(String nid, long voiceLength) {
        ContentValues cv = new ContentValues();
        cv.put("voicelength", voiceLength);
        String where = "nid=?";
        String[] selectionArgs = new String[]{nid};
        context.getContentResolver().update(NonTextMessages.CONTENT_URI, cv,
                where, selectionArgs);
    }

    /**
     * 根据type设置非文本消息的存储路径
     *
     * @param nid       消息的唯一id
     * @param filepath  存储路径
     * @param pathScale 存储类型
     */
    public void setFilePathByType(String nid, String filepath, int pathScale) {
        ContentValues cv = new ContentValues();
        // TYPE_RECEIVE writes filepath_large, TYPE_SEND writes filepath_middle, and any other
        // value writes the main filepath column.
        if (pathScale == CacheFile.TYPE_RECEIVE) {
            cv.put("filepath_large", filepath);
        } else if (pathScale == CacheFile.TYPE_SEND) {
            cv.put("filepath_middle", filepath);
        } else {
            cv.put("filepath", filepath);
        }

        String where = "nid=?";
        String[] selectionArgs = new String[]{nid};
        context.getContentResolver().update(NonTextMessages.CONTENT_URI, cv,
                where, selectionArgs);
    }

    /**
     * 通过nid获取消息的packetid
     *
     * @param nid 消息的唯一id
     */
    public String getPacketIdByNid(String nid) {
        // Returns an empty string, not null, when nid is empty or no row matches. A matching row
        // whose packet_id is null yields null, and with several matches the last one wins.
        String packetId = "";
        if (!TextUtils.isEmpty(nid)) {
            String[] projection = new String[]{"packet_id"};
            String where = "nid=?";
            String[] selectionArgs = new String[]{nid};
            Cursor cursor = context.getContentResolver().query(
                    NonTextMessages.CONTENT_URI, projection, where, selectionArgs,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    packetId = cursor.getString(0);
                }
                cursor.close();
            }
        }

        return packetId;
    }
    /**
     * 文件路径变更，替换掉文件路径前缀
     */
    public void replaceFilePathPrefixes() {
        // 所有的非文本消息
        Cursor cursor = context.getContentResolver().query(NonTextMessages.CONTENT_URI,
                null, null, null, null);
        // Walks every row of the table with no filter and issues one update per row that has a
        // non-empty filepath.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String filepath = cursor
                        .getString(cursor.getColumnIndex("filepath"));
                if (!TextUtils.isEmpty(filepath)) {
                    String nid = cursor
                            .getString(cursor.getColumnIndex("nid"));

                    // Only the first prefix found is handled, and String.replace swaps every
                    // occurrence of it in the path. A path with neither prefix is still written
                    // back unchanged.
                    if (filepath.contains(StoragePaths.legacyDirPrefix)) {
                        filepath = filepath.replace(StoragePaths.legacyDirPrefix, StoragePaths.currentDirPrefix);
                    } else if (filepath.contains(StoragePaths.alternateLegacyDirPrefix)) {
                        filepath = filepath.replace(StoragePaths.alternateLegacyDirPrefix, StoragePaths.currentDirPrefix);
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("filepath", filepath);
                    String where = "nid=?";
                    String[] selectionArgs = new String[]{nid};
                    context.getContentResolver().update(NonTextMessages.CONTENT_URI,
                            cv, where, selectionArgs);
                }
            }
            cursor.close();
        }
    }
}
