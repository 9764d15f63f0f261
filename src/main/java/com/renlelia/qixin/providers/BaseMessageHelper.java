package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.NewsMessage;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.service.TextMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话消息索引（basemessages 表）：每条消息一行，记 bid、会话方、类型、时间和未读标记。
 * 消息正文在各自的表里（messages、nonTextMessages、offlineFiles、systemMessages、news），
 * 按 msgtype 取回。
 */
public class BaseMessageHelper {

    private static BaseMessageHelper instance;
    private Context context;

    /**
     * 与 TextMessageDao 相同的毫秒格式，字符串顺序即时间顺序。
     */
    private final DateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH);

    /**
     * 新的在前：先按时间，同一时间按 _id。
     */
    private static final String NEWEST_FIRST = "timestamp DESC, _id DESC";

    public BaseMessageHelper(Context context) {
        this.context = context;
    }

    public static BaseMessageHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BaseMessageHelper.class) {
                if (instance == null) {
                    instance = new BaseMessageHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 记录一条消息。同一 bid 再次写入时替换旧行（表上 UNIQUE(bid)）。
     */
    public void addMessage(BaseMessage message, String participant) {
        ContentValues values = new ContentValues();
        values.put("bid", message.getBid());
        values.put("participant", participant);
        values.put("msgtype", typeOf(message));
        Date timeStamp = message.getTimeStamp() != null ? message.getTimeStamp() : new Date();
        String timestamp;
        synchronized (this) {
            timestamp = timeFormat.format(timeStamp);
        }
        values.put("timestamp", timestamp);
        values.put("isshowtimestamp", message.isShowTimeStamp() ? 1 : 0);
        values.put("direction", message.getDirection());
        values.put("unread_flag", message.isUnread() ? 1 : 0);
        context.getContentResolver().insert(BaseMessagesContract.CONTENT_URI, values);
    }

    public void removeMessage(String bid, String participant) {
        context.getContentResolver().delete(BaseMessagesContract.CONTENT_URI,
                "bid=? AND participant=?", new String[] { bid, participant });
    }

    public void deleteByParticipant(String participant) {
        context.getContentResolver().delete(BaseMessagesContract.CONTENT_URI,
                "participant=?", new String[] { participant });
    }

    public void deleteByBid(String bid) {
        context.getContentResolver().delete(BaseMessagesContract.CONTENT_URI,
                "bid=?", new String[] { bid });
    }

    /**
     * 空 bid 返回 false。
     */
    public boolean exists(String bid) {
        if (TextUtils.isEmpty(bid)) {
            return false;
        }
        boolean exists = false;
        Cursor cursor = context.getContentResolver().query(BaseMessagesContract.CONTENT_URI,
                new String[] { "_id" }, "bid=?", new String[] { bid }, null);
        if (cursor != null) {
            exists = cursor.moveToFirst();
            cursor.close();
        }
        return exists;
    }

    /**
     * 行号（_id）的字符串，没有则为 null。
     */
    public String getIdByBid(String bid) {
        String id = null;
        if (TextUtils.isEmpty(bid)) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(BaseMessagesContract.CONTENT_URI,
                new String[] { "_id" }, "bid=?", new String[] { bid }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * 某会话的一页消息：从最新往前跳过 offset 条，取 limit 条，按时间从旧到新返回。
     * 正文已删除的行被跳过。
     */
    public List<BaseMessage> getMessages(String participant, int limit, int offset) {
        List<BaseMessage> messages = new ArrayList<BaseMessage>();
        Cursor cursor = queryPage(participant, limit, offset,
                new String[] { "bid", "msgtype", "isshowtimestamp", "unread_flag" });
        if (cursor == null) {
            return messages;
        }
        while (cursor.moveToNext()) {
            String bid = cursor.getString(0);
            String type = cursor.getString(1);
            BaseMessage message = loadMessage(bid, type);
            if (message == null) {
                continue;
            }
            message.setType(type);
            if (message.getParticipant() == null) {
                message.setParticipant(participant);
            }
            message.setShowTimeStamp(cursor.getInt(2) == 1);
            message.setUnread(cursor.getInt(3) == 1);
            messages.add(message);
        }
        cursor.close();
        Collections.reverse(messages);
        return messages;
    }

    /**
     * bid 是否落在 getMessages(participant, limit, offset) 的那一页里。
     */
    public boolean hasMessage(String participant, int limit, int offset, String bid) {
        int index = indexFromNewest(participant, bid);
        return index >= offset && index < offset + limit;
    }

    /**
     * 比 bid 新的消息条数，加载 position + 1 条时 bid 是最旧的一条。找不到时为 0。
     */
    public int getPosition(String participant, String bid) {
        int index = indexFromNewest(participant, bid);
        return index < 0 ? 0 : index;
    }

    public int getUnreadCount(String participant) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(BaseMessagesContract.CONTENT_URI,
                new String[] { "count(*)" }, "participant=? AND unread_flag=1",
                new String[] { participant }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * 把某会话中某类型消息的未读标记设为 flag。
     */
    public void setUnreadFlagByType(String participant, int flag, String type) {
        ContentValues values = new ContentValues();
        values.put("unread_flag", flag);
        context.getContentResolver().update(BaseMessagesContract.CONTENT_URI, values,
                "participant=? AND msgtype=?", new String[] { participant, type });
    }

    /**
     * 验证消息全部标为已读（验证消息页打开时调用）。
     */
    public void clearAllUnread() {
        ContentValues values = new ContentValues();
        values.put("unread_flag", 0);
        context.getContentResolver().update(BaseMessagesContract.CONTENT_URI, values,
                "msgtype=? AND unread_flag=1", new String[] { BaseMessage.TYPE_VALIDATE });
    }

    private Cursor queryPage(String participant, int limit, int offset, String[] projection) {
        return context.getContentResolver().query(
                BaseMessagesContract.CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", offset + "," + limit).build(),
                projection, "participant=?", new String[] { participant }, NEWEST_FIRST);
    }

    /**
     * bid 在该会话中从最新数起的序号（最新为 0），找不到为 -1。
     */
    private int indexFromNewest(String participant, String bid) {
        int index = -1;
        if (TextUtils.isEmpty(bid)) {
            return index;
        }
        Cursor cursor = context.getContentResolver().query(BaseMessagesContract.CONTENT_URI,
                new String[] { "bid" }, "participant=?", new String[] { participant }, NEWEST_FIRST);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (bid.equals(cursor.getString(0))) {
                    index = cursor.getPosition();
                    break;
                }
            }
            cursor.close();
        }
        return index;
    }

    private BaseMessage loadMessage(String bid, String type) {
        if (BaseMessage.TYPE_TEXT.equals(type)) {
            return TextMessageDao.getInstance(context).queryByPacketId(bid);
        } else if (BaseMessage.TYPE_NON_TEXT.equals(type)) {
            return NonTextMessageStore.getInstance(context).getByNid(bid);
        } else if (BaseMessage.TYPE_OFFLINE_FILE.equals(type)) {
            return OfflineFileDao.getInstance(context).getFileByBid(bid);
        } else if (BaseMessage.TYPE_SYSTEM.equals(type)) {
            return SystemMessageStore.getInstance(context).getSystemMessage(bid);
        } else if (BaseMessage.TYPE_NEWS.equals(type)) {
            return NewsMessageDao.getInstance(context).queryNewsMessage(bid);
        }
        return null;
    }

    private static String typeOf(BaseMessage message) {
        if (message instanceof TextMessage) {
            return BaseMessage.TYPE_TEXT;
        } else if (message instanceof NonTextMessage) {
            return BaseMessage.TYPE_NON_TEXT;
        } else if (message instanceof OfflineFile) {
            return BaseMessage.TYPE_OFFLINE_FILE;
        } else if (message instanceof SystemMessage) {
            return BaseMessage.TYPE_SYSTEM;
        } else if (message instanceof NewsMessage) {
            return BaseMessage.TYPE_NEWS;
        }
        return message.getType();
    }
}
