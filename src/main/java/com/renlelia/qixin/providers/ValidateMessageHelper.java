package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renlelia.qixin.service.Session;
import com.renlelia.qixin.service.ValidateMsg;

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

    /**
     * 记录一条收到的验证消息（同一 participant 只留最新一行），并把它显示在“验证消息”会话里。
     */
    public void addValidateMessage(ValidateMsg msg) {
        String stamp = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.ENGLISH)
                .format(msg.getTimeStamp() != null ? msg.getTimeStamp() : new java.util.Date());
        ContentValues values = new ContentValues();
        values.put("validate_id", msg.getValidateId());
        values.put("participant", msg.getParticipant());
        values.put("operator_jid", msg.getOperatorJid());
        values.put("name", msg.getName());
        values.put("direction", ValidateMsg.RECIVE);
        values.put("body", msg.getBody());
        values.put("timestamp", stamp);
        values.put("validateState", msg.getValidateState());
        values.put("unread", 1);
        values.put("validateType", msg.getValidateType());
        context.getContentResolver().insert(ValidateMessages.CONTENT_URI, values);

        SessionStore store = SessionStore.getInstance(context);
        Session session = store.getSession(Session.VERIFICATION_ID);
        if (session == null) {
            session = new Session(Session.VERIFICATION_ID);
        }
        session.setLastMessage(msg.getBody());
        session.setTimeStamp(msg.getTimeStamp() != null ? msg.getTimeStamp() : new java.util.Date());
        session.setMimeType(Session.MIME_VERIFICATION_REMIND);
        session.setUnRead(getUnreadCount());
        store.saveSession(session);
        store.notifyDataChanged();
    }

    public void deleteAll() {
        context.getContentResolver().delete(ValidateMessages.CONTENT_URI, null, null);
    }
}
