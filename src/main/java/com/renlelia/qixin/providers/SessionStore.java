/*
 * Keeps one row per conversation partner in the Sessions content provider and converts between
 * those rows and Session objects. Rows are matched by a participant=? selection. saveSession
 * writes a whole Session, inserting or updating. updateSession and the single-column setters only
 * update rows that already exist. The single-value readers run the same selection, and when
 * several rows match they keep the last row's value. Timestamps are stored as text in one shared
 * SimpleDateFormat pattern, so every format and parse locks on this instance.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.Session;
import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.utils.PreferenceStore;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionStore {

    private static final String TAG = SessionStore.class.getSimpleName();
    /**
     * Created lazily by getInstance. The constructor is public, so other instances can still be
     * made and they do not share this one.
     */
    private static SessionStore instance;
    private Context context;
    /**
     * SimpleDateFormat holds mutable state while it works, so every use in this class is wrapped
     * in synchronized(this). The pattern keeps whole seconds only, so a time read back through
     * getSession or findSession has its millisecond part at zero.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

    public SessionStore(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the class builds the instance once. It stores the application
     * context rather than the context passed in, and later calls ignore their argument.
     */
    public static SessionStore getInstance(Context context) {

        if (instance == null) {
            synchronized (SessionStore.class) {
                if (instance == null) {
                    instance = new SessionStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Writes all 15 session columns. exists() first queries by participant, then the matching rows
     * are updated or a new row is inserted. exists() returns false for a null or empty
     * participant, so such a session is always inserted.
     */
    public void saveSession(Session session) {

        ContentValues values = new ContentValues(32);
        String participant = session.getParticipant();

        values.put("participant", participant);
        values.put("session_id", session.getSessionId());
        values.put("mimetype", session.getMimeType());
        values.put("lastmessage", session.getLastMessage());
        values.put("lastmessage_owner", session.getLastMessageOwner());
        values.put("send_state", session.getSendState());
        values.put("sender_id", session.getSenderId());
        String timeStamp;
        // Formatting shares the lock with every other use of dateFormat.
        synchronized (this) {
            timeStamp = dateFormat.format(session.getTimeStamp());
        }
        values.put("timestamp", timeStamp);
        values.put("unread", session.getUnRead());
        values.put("participant_name", session.getParticipantName());
        values.put("member_count", session.getMemberCount());
        values.put("remind_me_flag", session.getRemindMeFlag());
        values.put("_priority", session.getPriority());
        values.put("show_session_flag", session.getShowSessionFlag());
        values.put("top_timestamp_flag", session.getTopStamp());

        String selection = "participant=?";

        // The update uses the same participant selection as exists(), so it touches every row the
        // check found.
        if (exists(participant))
            context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
        else
            context.getContentResolver().insert(Sessions.CONTENT_URI, values);

    }

    /**
     * Scans every session row and counts those with a non-null last message and a positive unread
     * count. For example, rows ("hi", 2), (null, 5) and ("", 1) give 2, because an empty string is
     * not null.
     */
    public int getUnreadSessionCount() {
        int unreadSessionCount = 0;
        Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String lastmessage = cursor.getString(cursor.getColumnIndex("lastmessage"));
            int unRead = cursor.getInt(cursor.getColumnIndex("unread"));
            if (lastmessage != null && unRead > 0) {
                unreadSessionCount++;
            }
        }
        cursor.close();
        return unreadSessionCount;
    }

    /**
     * Builds a Session only when exactly one row matches; zero or several matches return null.
     * Compared with findSession it also fills session id, member count, last message owner and
     * send state. Neither method reads top_timestamp_flag.
     */
    public Session getSession(String participant) {
        String selection = "participant=?";
        Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, null, selection, new String[] { participant }, null);

        Session session = null;

        if (cursor.getCount() == 1) {
            // With a count of exactly one, this step lands on the only row.
            cursor.moveToNext();

            String participantName = cursor.getString(cursor.getColumnIndex("participant_name"));
            String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
            String lastmessage = cursor.getString(cursor.getColumnIndex("lastmessage"));
            int mimeType = cursor.getInt(cursor.getColumnIndex("mimetype"));
            String time = cursor.getString(cursor.getColumnIndex("timestamp"));
            int unRead = cursor.getInt(cursor.getColumnIndex("unread"));
            int memberCount = cursor.getInt(cursor.getColumnIndex("member_count"));
            String lastMessageOwner = cursor.getString(cursor.getColumnIndex("lastmessage_owner"));
            int sendState = cursor.getInt(cursor.getColumnIndex("send_state"));
            String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
            int remindMe = cursor.getInt(cursor.getColumnIndex("remind_me_flag"));
            int priority = cursor.getInt(cursor.getColumnIndex("_priority"));
            int showSessionFlag = cursor.getInt(cursor.getColumnIndex("show_session_flag"));
            session = new Session(participant);
            session.setParticipantName(participantName);
            session.setSessionId(sessionId);
            session.setMimeType(mimeType);
            session.setLastMessage(lastmessage);
            session.setUnRead(unRead);
            session.setMemberCount(memberCount);
            session.setLastMessageOwner(lastMessageOwner);
            session.setSenderId(senderId);
            session.setSendState(sendState);
            session.setRemindMeFlag(remindMe);
            session.setPriority(priority);
            session.setShowSessionFlag(showSessionFlag);
            // A stored time that does not fit the pattern leaves the session's timestamp unset,
            // and the error is only printed.
            try {
                synchronized (this) {
                    session.setTimeStamp(dateFormat.parse(time));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        cursor.close();

        return session;
    }

    public void markAsRead(String participant) {
        // An empty or null participant returns before any provider call.
        if (TextUtils.isEmpty(participant)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("unread", 0);

        String selection = "participant=?";

        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
    }

    /**
     * 置标记为已经提醒过我
     */
    public void clearRemindMe(String participant) {

        ContentValues values = new ContentValues();
        // Sets the flag back to 0. A later updateRemindMe turns a 0 into 1 again.
        values.put("remind_me_flag", 0);
        String selection = "participant=?";

        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
    }

    public void clearLastMessage(String participant) {

        ContentValues values = new ContentValues();
        // Stores an empty string rather than null. getUnreadSessionCount still counts this row
        // while its unread count is positive, but countSessions drops it through its lastmessage
        // != '' condition.
        values.put("lastmessage", "");
        String selection = "participant=?";

        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
    }

    public void deleteSession(String participant) {
        String selection = "participant=?";
        // Removes every row with this participant, not just the first one.
        context.getContentResolver().delete(Sessions.CONTENT_URI, selection, new String[] { participant });
    }

    /**
     * Updates the row whose participant equals the system message's sender. The last message
     * becomes the body, mimetype is set to the fixed value 6, the remind flag becomes 1 or 0 from
     * isRemindMe, and the timestamp is reformatted. Unread, owner and sender id stay as they were.
     * If no row has that participant, nothing is written.
     */
    public void updateFromSystemMessage(SystemMessage sysMsg) {
        ContentValues values = new ContentValues();
        String timeStamp;
        synchronized (this) {
            timeStamp = dateFormat.format(sysMsg.getTimeStamp());
        }
        values.put("lastmessage", sysMsg.getBody());
        values.put("mimetype", 6);
        values.put("remind_me_flag", sysMsg.isRemindMe() ? 1 : 0);
        values.put("timestamp", timeStamp);
        String selection = "participant=?";
        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { sysMsg.getSender() });
    }

    public void updateLastMessage(String participant, String lastMessageOwner, String senderId, String lastMessage, int sendState) {
        // Only the preview fields and send state change. Timestamp and unread count keep their
        // stored values.
        ContentValues values = new ContentValues();
        values.put("lastmessage", lastMessage);
        values.put("lastmessage_owner", lastMessageOwner);
        values.put("sender_id", senderId);
        values.put("send_state", sendState);
        String selection = "participant=?";

        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
    }

    public void updateSession(Session session) {
        // Unlike saveSession this only updates, never inserts, and it writes 7 columns.
        // Participant name, member count, send state, flags, priority and top timestamp are left
        // unchanged.
        ContentValues values = new ContentValues(16);

        String timeStamp;
        synchronized (this) {
            timeStamp = dateFormat.format(session.getTimeStamp());
        }
        values.put("lastmessage", session.getLastMessage());
        values.put("session_id", session.getSessionId());
        values.put("sender_id", session.getSenderId());
        values.put("mimetype", session.getMimeType());
        values.put("timestamp", timeStamp);
        values.put("unread", session.getUnRead());
        values.put("lastmessage_owner", session.getLastMessageOwner());

        String selection = "participant=?";

        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { session.getParticipant() });
    }

    public void updateSendState(String participant, int sendState) {
        ContentValues values = new ContentValues();
        values.put("send_state", sendState);
        // Rows whose send_state is already 2 are excluded, so once a session holds that value this
        // method cannot move it to another state.
        String selection = "participant=? and send_state!=2";

        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
    }

    public void updateParticipantName(String participant, String participantName) {
        // Both values must be non-empty, so a blank name never overwrites a stored one.
        if (TextUtils.isEmpty(participant) || TextUtils.isEmpty(participantName)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("participant_name", participantName);
        String selection = "participant=?";

        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
    }

    /**
     * 更新一个用户是否已经在某会话中提成过我
     */
    public void updateRemindMe(String participant) {
        if (TextUtils.isEmpty(participant)) {
            return;
        }
        // Reads the current flag with a separate query, then writes 1 if it was 0 and otherwise
        // writes the same value back. For example, 0 becomes 1, 1 stays 1 and 3 stays 3. The
        // result is that a cleared flag is raised and any non-zero value is kept.
        int remindMe = getRemindMeFlag(participant);

        ContentValues values = new ContentValues();
        values.put("remind_me_flag", remindMe == 0 ? 1 : remindMe);
        String selection = "participant=?";
        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
    }

    public int getRemindMeFlag(String participant) {
        // Returns 0 when no row matches. The loop overwrites on each row, so with several matches
        // the last row's value wins.
        int remindMeFlag = 0;
        String selection = "participant=?";
        Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, null, selection, new String[] { participant }, null);
        while (cursor.moveToNext()) {
            remindMeFlag = cursor.getInt(cursor.getColumnIndex("remind_me_flag"));
        }
        cursor.close();
        return remindMeFlag;
    }

    public String getParticipantName(String participant) {
        // A null participant returns null without querying, as does a participant with no row.
        String participantName = null;
        if (participant != null) {
            String[] projection = { "participant_name" };
            String selection = "participant=?";
            Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, projection, selection, new String[] { participant }, null);

            while (cursor.moveToNext()) {
                participantName = cursor.getString(0);
            }
            cursor.close();

        }

        return participantName;
    }

    public String getLastMessage(String participant) {
        // An empty participant or a missing row gives "", but a row whose lastmessage is null
        // returns null.
        if (TextUtils.isEmpty(participant)) {

            return "";
        }
        String lastmessage = "";

        String[] projection = { "lastmessage" };
        String selection = "participant=?";
        Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, projection, selection, new String[] { participant }, null);

        while (cursor.moveToNext()) {
            lastmessage = cursor.getString(0);
        }

        cursor.close();
        return lastmessage;
    }

    /**
     * Unlike getSession, this returns a Session for any number of matches, built from the last row
     * the cursor reaches. It returns null only when no row matches.
     */
    public Session findSession(String participant) {

        Session session = null;
        String selection = "participant=?";
        Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, null, selection, new String[] { participant }, null);

        while (cursor.moveToNext()) {

            String participantName = cursor.getString(cursor.getColumnIndex("participant_name"));
            String lastmessage = cursor.getString(cursor.getColumnIndex("lastmessage"));

            String senderID = cursor.getString(cursor.getColumnIndex("sender_id"));
            int mimeType = cursor.getInt(cursor.getColumnIndex("mimetype"));
            String time = cursor.getString(cursor.getColumnIndex("timestamp"));
            int unRead = cursor.getInt(cursor.getColumnIndex("unread"));
            int remindMe = cursor.getInt(cursor.getColumnIndex("remind_me_flag"));
            int priority = cursor.getInt(cursor.getColumnIndex("_priority"));
            int showSessionFlag = cursor.getInt(cursor.getColumnIndex("show_session_flag"));
            session = new Session(participant);
            session.setParticipantName(participantName);
            session.setSenderId(senderID);
            session.setMimeType(mimeType);
            session.setLastMessage(lastmessage);
            session.setUnRead(unRead);
            session.setRemindMeFlag(remindMe);
            session.setPriority(priority);
            session.setShowSessionFlag(showSessionFlag);
            try {
                synchronized (this) {
                    session.setTimeStamp(dateFormat.parse(time));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        cursor.close();

        return session;
    }

    public String getSessionId(String participant) {
        // Follows the same pattern as getLastMessage: "" for an empty participant or no row,
        // otherwise the last matching row's value, which may be null.
        if (TextUtils.isEmpty(participant)) {
            return "";
        }
        String sessionId = "";

        String[] projection = { "session_id" };
        String selection = "participant=?";
        Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, projection, selection, new String[] { participant }, null);

        while (cursor.moveToNext()) {
            sessionId = cursor.getString(0);
        }

        cursor.close();
        return sessionId;
    }

    public String getLastMessageOwner(String participant) {
        // Returns "" for an empty participant or no row, otherwise the last matching row's owner.
        if (TextUtils.isEmpty(participant)) {
            return "";
        }
        String lastMessageOwner = "";

        String[] projection = { "lastmessage_owner" };
        String selection = "participant=?";
        Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, projection, selection, new String[] { participant }, null);

        while (cursor.moveToNext()) {
            lastMessageOwner = cursor.getString(0);
        }

        cursor.close();
        return lastMessageOwner;
    }

    public boolean exists(String participant) {
        // True when at least one row matches. An empty or null participant counts as absent and is
        // never queried.
        boolean isExists = false;
        if (!TextUtils.isEmpty(participant)) {
            String selection = "participant=?";
            Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, null, selection, new String[] { participant }, null);
            isExists = cursor.moveToNext();
            cursor.close();
        }
        return isExists;
    }

    public boolean hasPriority(String participant) {
        boolean isPriority = false;
        if (!TextUtils.isEmpty(participant)) {
            // The priority test runs inside the query, so only rows with a positive _priority make
            // moveToNext succeed.
            String selection = "participant=? and _priority > 0";
            Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, null, selection, new String[] { participant }, null);
            isPriority = cursor.moveToNext();
            cursor.close();
        }

        return isPriority;
    }

    /**
     * 获取某个会话的优先级
     */
    public int getPriority(String participant) {
        int priority = 0;
        // Returns 0 for an empty participant or no row; otherwise the last matching row's value.
        if (!TextUtils.isEmpty(participant)) {

            String[] projection = { "_priority" };
            String selection = "participant=?";
            Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, projection, selection, new String[] { participant }, null);

            while (cursor.moveToNext()) {
                priority = cursor.getInt(0);
            }
            cursor.close();

        }
        return priority;
    }

    public int getPrioritySum() {
        int sum = 0;
        String[] projection = { "_priority" };
        // Adds _priority across all rows. A null or empty stored value adds 0, so priorities 2,
        // null and 3 give 5. The _id DESC order has no effect on the sum.
        Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, projection, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            if (TextUtils.isEmpty(cursor.getString(0))) {
                sum += 0;
            } else {
                sum += cursor.getInt(0);
            }
        }
        cursor.close();
        return sum;
    }

    public int countSessions(int sessionType) {

        String whereClause = "";
        String[] where;
        // sessionType 1 also excludes participants containing "jepublic"; any other value uses the
        // shorter clause. Both clauses exclude participants containing "conference", the fixed ids
        // "system_message" and "verfication_message", and rows whose last message is empty. A NULL
        // lastmessage makes the != test not true in SQL, so those rows are excluded as well.
        if (sessionType == 1) {
            whereClause = "participant not like ? and participant not like ? and participant != ? and participant != ? and lastmessage != ?";
            where = new String[] { "%conference%", "%jepublic%", "system_message", "verfication_message" ,""};
        } else {
            whereClause = "participant not like ? and participant != ? and participant != ? and lastmessage != ?";
            where = new String[] { "%conference%", "system_message", "verfication_message" ,""};
        }

        // Only _id is projected because the result is just the row count.
        Cursor cursor = context.getContentResolver().query(Sessions.CONTENT_URI, new String[] { "_id" }, whereClause, where, null);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    public void updateTopTimestamp(String participant, String top_timestamp) {
        ContentValues values = new ContentValues();
        // The value is stored as given, without parsing or validation.
        values.put("top_timestamp_flag", top_timestamp);
        String selection = "participant=?";

        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
    }

    /**
     * priority设置缺省为0，>0是为置顶优先级
     */
    public void updatePriority(Context context, String participant, int priority) {
        ContentValues values = new ContentValues();
        values.put("_priority", priority);
        // The context parameter shadows the field and is used only to read the time offset; the
        // update itself goes through this.context.
        if (priority > 0) {
            // The pin time is the device clock plus the offset from PreferenceStore, stored as a
            // millisecond string. For example, a device time of 1000 and an offset of 250 store
            // "1250". A priority of 0 or less writes only _priority and keeps the old top
            // timestamp, whereas clearPriority also blanks it.
            Date date = new Date(new Date().getTime() + PreferenceStore.getTimeOffset(context));
            values.put("top_timestamp_flag", String.valueOf(date.getTime()));
        }
        String selection = "participant=?";

        this.context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
    }

    public void clearPriority(String participant) {
        ContentValues values = new ContentValues();
        values.put("_priority", 0);
        values.put("top_timestamp_flag", "");
        String selection = "participant=?";
        context.getContentResolver().update(Sessions.CONTENT_URI, values, selection, new String[] { participant });
    }

    public void notifyDataChanged() {
        if (context != null) {
            // Passing a null observer notifies every observer registered on the sessions URI.
            context.getContentResolver().notifyChange(Sessions.CONTENT_URI, null);
        }
    }
}
