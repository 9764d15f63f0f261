/*
 * Stores and reads system messages in the SystemMessages content provider, keyed by sysmsg_id.
 * Saving formats the timestamp with milliseconds. Reading picks between that form and a
 * seconds-only form through DateUtils.isSecondFormat. Both shared formatters are used under
 * synchronized(this). getInstance keeps one instance bound to the application context.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SystemMessageStore {

    private static SystemMessageStore instance;
    private Context context;
    /**
     * The milliseconds follow a colon, as in 14:05:09:123; dateFormat reads the seconds-only form
     * 14:05:09. Both patterns use "-" between date fields, unlike the session store's "/".
     */
    DateFormat dateFormatWithMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.ENGLISH);
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public SystemMessageStore(Context context) {
        this.context = context;
    }

    public static SystemMessageStore getInstance(Context context) {

        if (instance == null) {
            synchronized (SystemMessageStore.class) {
                if (instance == null) {
                    instance = new SystemMessageStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Always inserts and never updates an existing row.
     */
    public void saveSystemMessage(SystemMessage systemMessage) {
        ContentValues values = new ContentValues();
        values.put("sysmsg_id", systemMessage.getSysMsgId());
        values.put("group_id", systemMessage.getGroupJid());
        values.put("operator_jid", systemMessage.getOperatorJid());
        values.put("sender", systemMessage.getSender());
        values.put("receiver", systemMessage.getReceiver());
        values.put("body", systemMessage.getBody());
        String timestamp;
        synchronized (this) {
            // Formatting takes the same lock as parsing in getSystemMessage.
            timestamp = dateFormatWithMillis.format(systemMessage.getTimeStamp());
        }
        values.put("timestamp", timestamp);

        context.getContentResolver().insert(SystemMessages.CONTENT_URI, values);
    }

    public SystemMessage getSystemMessage(String sysMsgId) {
        SystemMessage systemMessage = null;
        String selection = "sysmsg_id=?";
        Cursor cursor = context.getContentResolver().query(SystemMessages.CONTENT_URI, null, selection, new String[] { sysMsgId }, null);
        // The loop overwrites on each row, so the last matching row wins, and null is returned
        // when none match.
        while (cursor.moveToNext()) {
            String operatorJid = cursor.getString(cursor.getColumnIndex("operator_jid"));
            String groupJid = cursor.getString(cursor.getColumnIndex("group_id"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            String timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));
            String sender = cursor.getString(cursor.getColumnIndex("sender"));
            String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
            systemMessage = new SystemMessage(sysMsgId);
            systemMessage.setSysMsgId(sysMsgId);
            systemMessage.setOperatorJid(operatorJid);
            systemMessage.setGroupJid(groupJid);
            systemMessage.setBody(body);
            systemMessage.setSender(sender);
            systemMessage.setReceiver(receiver);
            // setTime takes the raw string through DateUtils.toTime, separate from the Date set
            // below.
            systemMessage.setTime(DateUtils.toTime(cursor.getString(cursor.getColumnIndex("timestamp"))));
            try {
                // stored timestamps may be with or without milliseconds
                synchronized (this) {
                    // A string that fails to parse leaves the timestamp unset, and the error is
                    // only printed.
                    if (timeStamp != null && DateUtils.isSecondFormat(timeStamp)) {
                        systemMessage.setTimeStamp(dateFormat.parse(timeStamp));
                    } else {
                        systemMessage.setTimeStamp(dateFormatWithMillis.parse(timeStamp));
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return systemMessage;
    }

    public boolean exists(String sysMsgId) {
        boolean isExists = false;
        // An empty or null id counts as absent without a query.
        if (!TextUtils.isEmpty(sysMsgId)) {
            String selection = "sysmsg_id=?";
            Cursor cursor = context.getContentResolver().query(SystemMessages.CONTENT_URI, null, selection, new String[] { sysMsgId }, null);
            isExists = cursor.moveToNext();
            cursor.close();
        }
        return isExists;
    }

    public String getBody(String sysMsgId) {
        String body = "";
        // Returns "" for an empty id or no row, otherwise the last matching row's body.
        if (!TextUtils.isEmpty(sysMsgId)) {
            String[] projection = { "body" };
            String selection = "sysmsg_id=?";
            Cursor cursor = context.getContentResolver().query(SystemMessages.CONTENT_URI, projection, selection, new String[] { sysMsgId }, null);

            while (cursor.moveToNext()) {
                body = cursor.getString(0);
            }

            cursor.close();
        }
        return body;
    }

}
