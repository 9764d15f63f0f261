package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 每个会话方的未读条数（unread 表，participant 唯一，再写入即替换）。
 */
public class UnreadMessageDao {

    private static UnreadMessageDao instance;
    private Context context;

    public UnreadMessageDao(Context context) {
        this.context = context;
    }

    public static UnreadMessageDao getInstance(Context context) {
        if (instance == null) {
            synchronized (UnreadMessageDao.class) {
                if (instance == null) {
                    instance = new UnreadMessageDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 在已有条数上加 increment，没有行时从 0 起算。
     */
    public synchronized void upsertUnread(String participant, int increment) {
        updateUnreadCount(participant, getUnreadCount(participant) + increment);
    }

    /**
     * 把条数设为 count。
     */
    public void updateUnreadCount(String participant, int count) {
        ContentValues values = new ContentValues();
        values.put("participant", participant);
        values.put("unread", count);
        context.getContentResolver().insert(Unread.CONTENT_URI, values);
    }

    public int getUnreadCount(String participant) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(Unread.CONTENT_URI,
                new String[] { "unread" }, "participant=?", new String[] { participant }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public void deleteByParticipant(String participant) {
        context.getContentResolver().delete(Unread.CONTENT_URI, "participant=?",
                new String[] { participant });
    }
}
