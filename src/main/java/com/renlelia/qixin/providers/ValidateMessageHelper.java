package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友/组织验证消息（validateMessages 表，每个 participant 一行）。
 */
public class ValidateMessageHelper {

    private static ValidateMessageHelper instance;
    private Context context;

    public ValidateMessageHelper(Context context) {
        this.context = context;
    }

    public static ValidateMessageHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ValidateMessageHelper.class) {
                if (instance == null) {
                    instance = new ValidateMessageHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 验证消息里记的发起人名字，没有则为 ""。
     */
    public String getName(String participant) {
        String name = "";
        Cursor cursor = context.getContentResolver().query(ValidateMessages.CONTENT_URI,
                new String[] { "name" }, "participant=?", new String[] { participant }, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    public void setValidateState(String participant, int validateState) {
        ContentValues values = new ContentValues();
        values.put("validateState", validateState);
        context.getContentResolver().update(ValidateMessages.CONTENT_URI, values,
                "participant=?", new String[] { participant });
    }

    public void markRead(String participant) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        context.getContentResolver().update(ValidateMessages.CONTENT_URI, values,
                "participant=?", new String[] { participant });
    }

    public void markAllRead() {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        context.getContentResolver().update(ValidateMessages.CONTENT_URI, values, "unread=1",
                null);
    }

    /**
     * 仍未读的验证消息的 participant。
     */
    public List<String> getUnreadParticipants() {
        List<String> participants = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(ValidateMessages.CONTENT_URI,
                new String[] { "participant" }, "unread=1", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                participants.add(cursor.getString(0));
            }
            cursor.close();
        }
        return participants;
    }

    public int getUnreadCount() {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(ValidateMessages.CONTENT_URI,
                new String[] { "count(*)" }, "unread=1", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * 标记已读之后还剩的未读条数。
     */
    public int getLatestUnread() {
        return getUnreadCount();
    }

    public void deleteAll() {
        context.getContentResolver().delete(ValidateMessages.CONTENT_URI, null, null);
    }
}
