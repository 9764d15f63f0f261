/*
 * Exposes the user's encrypted SQLCipher database to the rest of the app as a content provider,
 * mapping each Uri to a table through one shared UriMatcher. A single static helper is shared by
 * every provider instance and by the static entry points. createUserDB creates it at login, and
 * getHelperInstance rebuilds it on demand from the database name saved in preferences and the
 * password kept in a static field. query, insert, bulkInsert, update and delete each turn the
 * match code into a table name, open the database through that helper, run one statement or batch
 * and notify content observers. deleteUserDB closes and clears the helper so that the next access
 * builds a new one.
 */
package com.renlelia.qixin.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.WelcomeActivity;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Content provider backed by the encrypted per-user database.
 */
public class UserDataProvider extends ContentProvider {

    /**
     * Log tag used by every JeLog and Log call in this class.
     */
    private static final String TAG = UserDataProvider.class.getSimpleName();

    /**
     * The root node is given code -1, so match returns -1 for any Uri not registered below, and
     * getType turns that -1 into an IllegalArgumentException. The matcher is public and static, so
     * other classes can reuse the same codes when they inspect a Uri.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    static {
        // Each table gets two codes: an odd one for the whole table and the next even one for a
        // single row. The "#" wildcard matches only a segment made of digits, so .../contacts
        // matches 1, .../contacts/42 matches 2, and .../contacts/abc matches nothing and yields
        // -1.
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "contacts", 1);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "contacts/#", 2);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "positions", 61);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "positions/#", 62);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "tenements", 69);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "tenements/#", 70);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "tenementexts", 73);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "tenementexts/#", 74);

        // Every path here is a distinct literal, so the order of registration does not change
        // which code a Uri gets. A new table can be added anywhere in this block as long as both
        // of its codes are unused and the same codes are handled in getType and the data methods.
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "contactexts", 63);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "contactexts/#", 64);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "contactvsgroup", 65);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "contactvsgroup/#", 66);

        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "vcards", 3);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "vcards/#", 4);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "messages", 5);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "messages/#", 6);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "validateMessages", 57);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "validateMessages/#", 58);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "sessions", 7);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "sessions/#", 8);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "groups", 9);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "groups/#", 10);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "rooms", 11);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "rooms/#", 12);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "conferences", 13);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "conferences/#", 14);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "conferenceProperty", 29);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "conferenceProperty/#", 30);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "avatars", 19);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "avatars/#", 20);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "basemessages", 27);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "basemessages/#", 28);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "nonTextMessages", 15);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "nonTextMessages/#", 16);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "offlineFiles", 17);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "offlineFiles/#", 18);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "localMapTable", 25);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "localMapTable/#", 26);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "localgroups", 21);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "localgroups/#", 22);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "localGroup2Contact", 23);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "localGroup2Contact/#", 24);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "localContact", 59);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "localContact/#", 60);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "callLogs", 31);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "callLogs/#", 32);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "callLogsgroup", 33);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "callLogsgroup/#", 34);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "systemMessages", 35);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "systemMessages/#", 36);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "externalvcards", 37);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "externalvcards/#", 38);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "discussGroups", 39);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "discussGroups/#", 40);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "department", 41);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "department/#", 42);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "OrgUpdateList", 67);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "OrgUpdateList/#", 68);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "topContacts", 43);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "topContacts/#", 44);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "schedules", 45);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "schedules/#", 46);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "chatRooms", 47);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "chatRooms/#", 48);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "roomMembers", 49);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "roomMembers/#", 50);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "publicAccounts", 51);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "publicAccounts/#", 52);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "unread", 53);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "unread/#", 54);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "topContactType", 55);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "topContactType/#", 56);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "converseLogs", 71);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "converseLogs/#", 72);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "friends", 75);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "friends/#", 76);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "apps", 77);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "apps/#", 78);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "news", 79);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "news/#", 80);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "metas", 81);
        URI_MATCHER.addURI("com.renlelia.xyjt.providers.userdataprovider", "metas/#", 82);
    }

    /**
     * Accepts a bare count or an "offset, count" pair of non-negative integers, with spaces
     * allowed around each number. matches() must cover the whole string, so "20" and " 10 , 20 "
     * pass, while "20 OFFSET 5", "-1" and "20;" fail. In SQLite, "LIMIT 10,20" skips 10 rows and
     * returns at most 20.
     */
    private static final Pattern LIMIT_PATTERN = Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");

    /**
     * The one helper shared by all provider instances and static callers. It is null until
     * createUserDB or getHelperInstance builds it, and null again after deleteUserDB. Every read
     * and write of this field happens while holding the class lock, either through static
     * synchronized methods or the synchronized block in deleteUserDB.
     */
    private static SqliteHelper sqliteHelper = null;

    /**
     * Assigned only by createUserDB and later reused by getHelperInstance when that method
     * rebuilds the helper. Until createUserDB runs in the current process, this field stays null.
     * canOpenUserDB takes its password as an argument and leaves this field alone.
     */
    private static String dbPassword;

    /**
     * Maps each match code to a MIME type. Odd codes give a vnd.android.cursor.dir type for the
     * whole table and even codes give a vnd.android.cursor.item type for one row, both ending in
     * the table's path name. For example, .../contacts/5 matches code 2 and yields
     * "vnd.android.cursor.item/contacts".
     */
    @Override
    public String getType(Uri uri) {
        String mime = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                mime = "vnd.android.cursor.dir/contacts";
                break;
            case 2:
                mime = "vnd.android.cursor.item/contacts";
                break;
            case 3:
                mime = "vnd.android.cursor.dir/vcards";
                break;
            case 4:
                mime = "vnd.android.cursor.item/vcards";
                break;
            case 5:
                mime = "vnd.android.cursor.dir/messages";
                break;
            case 6:
                mime = "vnd.android.cursor.item/messages";
                break;
            case 7:
                mime = "vnd.android.cursor.dir/sessions";
                break;
            case 8:
                mime = "vnd.android.cursor.item/sessions";
                break;
            case 9:
                mime = "vnd.android.cursor.dir/groups";
                break;
            case 10:
                mime = "vnd.android.cursor.item/groups";
                break;
            case 11:
                mime = "vnd.android.cursor.dir/rooms";
                break;
            case 12:
                mime = "vnd.android.cursor.item/rooms";
                break;
            case 13:
                mime = "vnd.android.cursor.dir/conferences";
                break;
            case 14:
                mime = "vnd.android.cursor.item/conferences";
                break;
            case 15:
                mime = "vnd.android.cursor.dir/nonTextMessages";
                break;
            case 16:
                mime = "vnd.android.cursor.item/nonTextMessages";
                break;
            case 17:
                mime = "vnd.android.cursor.dir/offlineFiles";
                break;
            case 18:
                mime = "vnd.android.cursor.item/offlineFiles";
                break;
            case 19:
                mime = "vnd.android.cursor.dir/avatars";
                break;
            case 20:
                mime = "vnd.android.cursor.item/avatars";
                break;
            case 21:
                mime = "vnd.android.cursor.dir/localgroups";
                break;
            case 22:
                mime = "vnd.android.cursor.item/localgroups";
                break;
            case 23:
                mime = "vnd.android.cursor.dir/localGroup2Contact";
                break;
            case 24:
                mime = "vnd.android.cursor.item/localGroup2Contact";
                break;
            case 25:
                mime = "vnd.android.cursor.dir/localMapTable";
                break;
            case 26:
                mime = "vnd.android.cursor.item/localMapTable";
                break;
            case 27:
                mime = "vnd.android.cursor.dir/basemessages";
                break;
            case 28:
                mime = "vnd.android.cursor.item/basemessages";
                break;
            case 29:
                mime = "vnd.android.cursor.dir/conferenceProperty";
                break;
            case 30:
                mime = "vnd.android.cursor.item/conferenceProperty";
                break;
            case 31:
                mime = "vnd.android.cursor.dir/callLogs";
                break;
            case 32:
                mime = "vnd.android.cursor.item/callLogs";
                break;
            case 33:
                mime = "vnd.android.cursor.dir/callLogsgroup";
                break;
            case 34:
                mime = "vnd.android.cursor.item/callLogsgroup";
                break;
            case 35:
                mime = "vnd.android.cursor.dir/systemMessages";
                break;
            case 36:
                mime = "vnd.android.cursor.item/systemMessages";
                break;
            case 37:
                mime = "vnd.android.cursor.dir/externalvcards";
                break;
            case 38:
                mime = "vnd.android.cursor.item/externalvcards";
                break;
            case 39:
                mime = "vnd.android.cursor.dir/discussGroups";
                break;
            case 40:
                mime = "vnd.android.cursor.item/discussGroups";
                break;
            case 41:
                mime = "vnd.android.cursor.dir/department";
                break;
            case 42:
                mime = "vnd.android.cursor.item/department";
                break;
            case 43:
                mime = "vnd.android.cursor.dir/topContacts";
                break;
            case 44:
                mime = "vnd.android.cursor.item/topContacts";
                break;
            case 45:
                mime = "vnd.android.cursor.dir/schedules";
                break;
            case 46:
                mime = "vnd.android.cursor.item/schedules";
                break;
            case 47:
                mime = "vnd.android.cursor.dir/chatRooms";
                break;
            case 48:
                mime = "vnd.android.cursor.item/chatRooms";
                break;
            case 49:
                mime = "vnd.android.cursor.dir/roomMembers";
                break;
            case 50:
                mime = "vnd.android.cursor.item/roomMembers";
                break;
            case 51:
                mime = "vnd.android.cursor.dir/publicAccounts";
                break;
            case 52:
                mime = "vnd.android.cursor.item/publicAccounts";
                break;
            case 53:
                mime = "vnd.android.cursor.dir/unread";
                break;
            case 54:
                mime = "vnd.android.cursor.item/unread";
                break;
            case 55:
                mime = "vnd.android.cursor.dir/topContactType";
                break;
            case 56:
                mime = "vnd.android.cursor.item/topContactType";
                break;
            case 57:
                mime = "vnd.android.cursor.dir/validateMessages";
                break;
            case 58:
                mime = "vnd.android.cursor.item/validateMessages";
                break;
            case 59:
                mime = "vnd.android.cursor.dir/localContact";
                break;
            case 60:
                mime = "vnd.android.cursor.item/localContact";
                break;

            // Codes 61 and above follow the same dir/item rule, although their paths were
            // registered in a different order. For example, 61 gives
            // "vnd.android.cursor.dir/positions" and 62 gives the item type for the same path.
            case 61:
                mime = "vnd.android.cursor.dir/positions";
                break;
            case 62:
                mime = "vnd.android.cursor.item/positions";
                break;
            case 63:
                mime = "vnd.android.cursor.dir/contactexts";
                break;
            case 64:
                mime = "vnd.android.cursor.item/contactexts";
                break;
            case 65:
                mime = "vnd.android.cursor.dir/contactvsgroup";
                break;
            case 66:
                mime = "vnd.android.cursor.item/contactvsgroup";
                break;
            case 67:
                mime = "vnd.android.cursor.dir/OrgUpdateList";
                break;
            case 68:
                mime = "vnd.android.cursor.item/OrgUpdateList";
                break;
            case 69:
                mime = "vnd.android.cursor.dir/tenements";
                break;
            case 70:
                mime = "vnd.android.cursor.item/tenements";
                break;
            case 71:
                mime = "vnd.android.cursor.dir/converseLogs";
                break;
            case 72:
                mime = "vnd.android.cursor.item/converseLogs";
                break;
            case 73:
                mime = "vnd.android.cursor.dir/tenementexts";
                break;
            case 74:
                mime = "vnd.android.cursor.item/tenementexts";
                break;
            case 75:
                mime = "vnd.android.cursor.dir/friends";
                break;
            case 76:
                mime = "vnd.android.cursor.item/friends";
                break;
            case 77:
                mime = "vnd.android.cursor.dir/apps";
                break;
            case 78:
                mime = "vnd.android.cursor.item/apps";
                break;
            case 79:
                mime = "vnd.android.cursor.dir/news";
                break;
            case 80:
                mime = "vnd.android.cursor.item/news";
                break;
            case 81:
                mime = "vnd.android.cursor.dir/metas";
                break;
            case 82:
                mime = "vnd.android.cursor.item/metas";
                break;
            // Reached for code -1, which covers any unregistered path such as "contacts/abc" or
            // "contacts/1/2", and any other authority. The message joins the Uri to the text with
            // no separator.
            default: { // Invalid URI

                throw new IllegalArgumentException("Unknown URI" + uri);
            }
        }

        // mime is never null at this point, because every unmatched code throws above instead of
        // breaking out of the switch.
        return mime;
    }

    /**
     * Opens nothing at startup. The database stays closed until createUserDB runs or a data method
     * first obtains the helper through getHelperInstance.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Called at login to record the database name and password and to build the shared helper. The
     * name is saved to preferences first, so getHelperInstance can rebuild the helper later. If a
     * helper already exists, it is kept as it is, even when filename differs, but the stored name
     * and dbPassword are still overwritten. Returns false only when constructing the helper
     * throws; otherwise it returns true, including when a helper already existed.
     */
    public static synchronized boolean createUserDB(Context context, String filename,
            String password) {
        dbPassword = password;
        JeLog.d(TAG, "Login process, createUserDB called");
        long start = System.currentTimeMillis();
        PreferenceStore.saveDatabaseName(context, filename);
        // Only a call made while the field is null builds a helper. Because the method is
        // synchronized on the class, two concurrent logins cannot both create one.
        if (sqliteHelper == null) {
            try {
                // The file name is the given name plus "_dyqx.db". getHelperInstance and
                // canOpenUserDB build the name the same way and pass the same final argument 44,
                // so a change to either must be made in all three places.
                sqliteHelper = new SqliteHelper(context, filename + "_dyqx.db",
                        dbPassword, null, 44);
            } catch (Exception e) {
                // On failure the helper stays null, so a later call here or to getHelperInstance
                // tries again from the saved name.
                JeLog.stackTrace(TAG, e);
                return false;
            }
            JeLog.d(TAG, "createUserDB for: " + filename);
            // When the application flag is set, one pass of maintenance runs over the new
            // database, and then the flag is cleared so helpers built later in the process skip
            // it. The helper is already assigned here, so any code that reaches it through
            // getHelperInstance gets the new one, since the lock is reentrant on this thread. If
            // any of the three calls throws, the exception is printed and the flag stays true. The
            // whole pass then runs again the next time this method builds a helper, for example
            // after deleteUserDB.
            if (JeApplication.isCoreServiceStarted) {
                try {
                    // currentThreadTimeMillis counts the CPU time of this thread, not wall-clock
                    // time. The logged figure therefore leaves out time spent blocked on disk or
                    // locks.
                    long startTimes = SystemClock.currentThreadTimeMillis();
                    SessionStore.getInstance(context).deleteSession("system_message");
                    OfflineFileDao.getInstance(context).fixFilePaths();
                    NonTextMessageStore.getInstance(context).replaceFilePathPrefixes();
                    JeApplication.isCoreServiceStarted = false;
                    long difTimes = SystemClock.currentThreadTimeMillis() - startTimes;
                    JeLog.d(TAG, "Update Database time " + difTimes + "ms");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            JeLog.d(TAG, "sqliteHelper is not null " + filename);
        }

        // Wall-clock duration of the whole call, measured with System.currentTimeMillis, unlike
        // the thread-time figure logged above.
        long end = System.currentTimeMillis();
        long total = end - start;
        JeLog.d(TAG, "createUserDB, total time exhaust: " + total + "ms");
        return true;
    }

    /**
     * Checks whether the database file opens with the given password, using a throwaway helper.
     * The shared helper, the stored name and dbPassword are all left untouched. An empty or null
     * password returns false before anything is opened. Only SQLiteException is caught and
     * reported as false; any other exception reaches the caller.
     */
    public static synchronized boolean canOpenUserDB(Context context, String filename,
            String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        try {
            // This helper is local and is never stored in sqliteHelper, so a failed open here does
            // not change what the data methods use.
            SqliteHelper canOpenHelper = new SqliteHelper(context, filename + "_dyqx.db",
                    password, null, 44);
            SQLiteDatabase db = canOpenHelper.openReadableDatabase();
            // The handle was needed only to show that the file opens, so it is closed at once and
            // the result is reduced to a boolean.
            if (db != null && db.isOpen()) {
                db.close();
                return true;
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            JeLog.stackTrace(TAG, e);
            return false;
        }
    }

    /**
     * Returns the shared helper, creating it from the stored database name if needed.
     * Restarts the app if no database name is available.
     */
    public static synchronized SqliteHelper getHelperInstance(Context context) {
        if (sqliteHelper == null) {
            // Without an application context, neither preferences nor a new helper can be reached.
            // The app relaunches WelcomeActivity in a fresh task, where FLAG_ACTIVITY_CLEAR_TASK
            // removes the existing activities, and then ends this process.
            if (context.getApplicationContext() == null) {
                JeLog.e(TAG, "getHelperInstance context.getApplicationContext() is null and restart now ");
                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                // killProcess targets this process's own pid, so code after it is not expected to
                // run. System.exit follows as a second stop.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            } else {
                // The name comes from preferences, written by createUserDB, so it survives a
                // process restart. The password, however, comes from the static dbPassword, which
                // only createUserDB sets within the current process.
                String filename = PreferenceStore.getDatabaseName(context
                        .getApplicationContext());
                try {
                    if (!TextUtils.isEmpty(filename)) {
                        // The helper keeps the application context rather than the caller's, so
                        // this long-lived static object holds no reference to a short-lived
                        // component.
                        sqliteHelper = new SqliteHelper(context.getApplicationContext(), filename
                                + "_dyqx.db", dbPassword, null, 44);
                        JeLog.d(TAG, "getHelperInstance filename " + filename);
                    } else {
                        // An empty or missing stored name leads to the same relaunch-and-exit path
                        // as a missing application context.
                        JeLog.e(TAG, "getHelperInstance filename is null and restart now ");
                        Intent intent = new Intent(context, WelcomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(10);
                    }
                } catch (SQLiteException e) {
                    JeLog.stackTrace(TAG, e);
                }
            }
        }
        return sqliteHelper;
    }

    /**
     * Closes and clears the shared helper under the class lock, the same monitor the static
     * synchronized methods hold, so getHelperInstance cannot hand it out while it is being closed.
     * The file is then deleted outside the lock. dbName goes to deleteDatabase unchanged, while
     * helpers here open filename plus "_dyqx.db", so callers pass the full file name. The next
     * getHelperInstance call builds a fresh helper from the stored name.
     */
    public static void deleteUserDB(Context context, String dbName) {
        synchronized (UserDataProvider.class) {
            if (sqliteHelper != null) {
                sqliteHelper.close();
                sqliteHelper = null;
            }
        }
        context.deleteDatabase(dbName);
    }

    /**
     * Chooses the table from the matched Uri, runs the query and returns the
     * resulting Cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        // -------------------------------------------------------------------------
        // Init
        // -------------------------------------------------------------------------
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // -------------------------------------------------------------------------
        // Generate the body of the query: set tables & put together where clause
        // -------------------------------------------------------------------------
        switch (URI_MATCHER.match(uri)) {
            // Whole-table codes only set the table. The rows, order and limit then come entirely
            // from the caller's selection, sortOrder and limit parameter.
            case 1: {
                builder.setTables("contacts");
                break;
            }
            // Single-row codes add "_id=" plus path segment 1, which holds the digits matched by
            // "#". For .../contacts/42 the segments are "contacts" and "42", giving _id=42.
            // Because "#" accepts only digits, the appended text is always a number.
            // SQLiteQueryBuilder joins this condition to the caller's selection with AND, so a
            // selection can narrow the result but never widen it past that row.
            case 2: {
                builder.setTables("contacts");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 3: {
                builder.setTables("vcards");
                break;
            }
            case 4: {
                builder.setTables("vcards");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 5: {
                builder.setTables("messages");
                break;
            }
            case 6: {
                builder.setTables("messages");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 7: {
                builder.setTables("sessions");
                break;
            }
            case 8: {
                builder.setTables("sessions");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 9: {
                builder.setTables("groups");
                break;
            }
            case 10: {
                builder.setTables("groups");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 11: {
                builder.setTables("rooms");
                break;
            }
            case 12: {
                builder.setTables("rooms");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 13: {
                builder.setTables("conferences");
                break;
            }
            case 14: {
                builder.setTables("conferences");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 15: {
                builder.setTables("nonTextMessages");
                break;
            }
            case 16: {
                builder.setTables("nonTextMessages");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }

            case 17: {
                builder.setTables("offlineFiles");
                break;
            }
            case 18: {
                builder.setTables("offlineFiles");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 19: {
                builder.setTables("avatars");
                break;
            }
            case 20: {
                builder.setTables("avatars");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 21: {
                builder.setTables("localgroups");
                break;
            }
            case 22: {
                builder.setTables("localgroups");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 23: {
                builder.setTables("localGroup2Contact");
                break;
            }
            case 24: {
                builder.setTables("localGroup2Contact");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 25: {
                builder.setTables("localMapTable");
                break;
            }
            case 26: {
                builder.setTables("localMapTable");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 27: {
                builder.setTables("basemessages");
                break;
            }
            case 28: {
                builder.setTables("basemessages");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }

            case 29: {
                builder.setTables("conferenceProperty");
                break;
            }
            case 30: {
                builder.setTables("conferenceProperty");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 31: {
                builder.setTables("callLogs");
                break;
            }
            case 32: {
                builder.setTables("callLogs");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 33: {
                builder.setTables("callLogsgroup");
                break;
            }
            case 34: {
                builder.setTables("callLogsgroup");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 35: {
                builder.setTables("systemMessages");
                break;
            }
            case 36: {
                builder.setTables("systemMessages");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 37: {
                builder.setTables("externalvcards");
                break;
            }
            case 38: {
                builder.setTables("externalvcards");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 39: {
                builder.setTables("discussGroups");
                break;
            }
            case 40: {
                builder.setTables("discussGroups");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 41: {
                builder.setTables("department");
                break;
            }
            case 42: {
                builder.setTables("department");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 43: {
                builder.setTables("topContacts");
                break;
            }
            case 44: {
                builder.setTables("topContacts");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }

            case 45: {
                builder.setTables("schedules");
                break;
            }
            case 46: {
                builder.setTables("schedules");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 47: {
                builder.setTables("chatRooms");
                break;
            }
            case 48: {
                builder.setTables("chatRooms");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 49: {
                builder.setTables("roomMembers");
                break;
            }
            case 50: {
                builder.setTables("roomMembers");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 51: {
                builder.setTables("publicAccounts");
                break;
            }
            case 52: {
                builder.setTables("publicAccounts");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 53: {
                builder.setTables("unread");
                break;
            }
            case 54: {
                builder.setTables("unread");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 55: {
                builder.setTables("topContactType");
                break;
            }
            case 56: {
                builder.setTables("topContactType");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 57: {
                builder.setTables("validateMessages");
                break;
            }
            case 58: {
                builder.setTables("validateMessages");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 59: {
                builder.setTables("localContact");
                break;
            }
            case 60: {
                builder.setTables("localContact");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }

            // Codes 61 to 82 follow the same pattern. Which table is used depends on the code, not
            // on where its path was registered.
            case 61: {
                builder.setTables("positions");
                break;
            }
            case 62: {
                builder.setTables("positions");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 63: {
                builder.setTables("contactexts");
                break;
            }
            case 64: {
                builder.setTables("contactexts");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 65: {
                builder.setTables("contactvsgroup");
                break;
            }
            case 66: {
                builder.setTables("contactvsgroup");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 67: {
                builder.setTables("OrgUpdateList");
                break;
            }
            case 68: {
                builder.setTables("OrgUpdateList");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 69: {
                builder.setTables("tenements");
                break;
            }
            case 70: {
                builder.setTables("tenements");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 71: {
                builder.setTables("converseLogs");
                break;
            }
            case 72: {
                builder.setTables("converseLogs");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 73: {
                builder.setTables("tenementexts");
                break;
            }
            case 74: {
                builder.setTables("tenementexts");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 75: {
                builder.setTables("friends");
                break;
            }
            case 76: {
                builder.setTables("friends");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 77: {
                builder.setTables("apps");
                break;
            }
            case 78: {
                builder.setTables("apps");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            case 79: {
                builder.setTables("news");
                break;
            }
            case 80: {
                builder.setTables("news");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
            // Last pair. A new table needs two addURI registrations and cases here, in getType,
            // insert, update and delete, plus a case in bulkInsert if batch loading is wanted.
            case 81: {
                builder.setTables("metas");
                break;
            }
            case 82: {
                builder.setTables("metas");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }
        }

        // -------------------------------------------------------------------------
        // Start doing the query. First set a default sort order.
        // Next, take optional limit clause into account.
        // -------------------------------------------------------------------------
        String orderBy;
        // An empty or null sortOrder falls back to ascending _id, so results come back in that
        // order unless the caller asks for another.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        } else {
            orderBy = "_id asc";
        }

        // ContentProvider.query has no limit argument, so the limit travels as a query parameter.
        // For example, .../messages?limit=0,20 becomes LIMIT 0,20, which is the first 20 rows.
        String limitClause = uri.getQueryParameter("limit");
        if (TextUtils.isEmpty(limitClause)) {
            limitClause = null; // Explicit, just to make sure it's null, as it ends
            // up in the query method
        } else {
            // A value that fails the pattern is dropped with a warning instead of failing the
            // call. The query still runs and returns every matching row.
            if (!LIMIT_PATTERN.matcher(limitClause).matches()) {
                Log.w(TAG,
                        "Your limit clause is not match the limit pattern, please check it!");
                limitClause = null; // If limit value is not an int or mix of int
                // value and , just ignore it
            }
        }

        // -------------------------------------------------------------------------
        // Start querying the db
        // -------------------------------------------------------------------------
        Cursor cursor = null;
        // A null helper yields a null cursor instead of an exception, so callers of query must
        // handle null.
        if (getHelperInstance(getContext()) != null) {
            // Even reads go through openWritableDatabase, as every data method in this class does.
            SQLiteDatabase db = getHelperInstance(getContext()).openWritableDatabase();
            cursor = builder.query(db, projection, selection, selectionArgs, null, null,
                    orderBy, limitClause);
            // The cursor watches the caller's Uri and its descendants. A change that insert
            // notifies on .../contacts/7 therefore also reaches a cursor opened over .../contacts.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } else {
            JeLog.d(TAG, "getHelperInstance is null");
        }
        return cursor;
    }

    /**
     * Chooses the table from the matched Uri, inserts the values and returns the
     * Uri of the new row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = getHelperInstance(getContext()).openWritableDatabase();

        // ---------------------------------------------------------------------
        // Generate the table to write to and the Uri (needed for notifying
        // listeners)
        // ---------------------------------------------------------------------
        String table = null;
        // baseUri is used only to build the Uri that is returned and notified. Every case below
        // sets it together with table.
        Uri baseUri = null;

        // Dir and item codes map to the same table and base Uri. The id in an item Uri is ignored,
        // and the new row's id is whatever db.insert returns.
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2: {
                table = "contacts";
                // The CONTENT_URI constants come from the contract classes. The returned Uri is
                // built from them, not from the caller's Uri, so parameters such as limit on the
                // caller's Uri do not carry over.
                baseUri = Contacts.CONTENT_URI;
                break;
            }
            case 3:
            case 4: {
                table = "vcards";
                baseUri = Vcards.CONTENT_URI;
                break;
            }
            case 5:
            case 6: {
                table = "messages";
                baseUri = Messages.CONTENT_URI;
                break;
            }
            case 7:
            case 8: {
                table = "sessions";
                baseUri = Sessions.CONTENT_URI;
                break;
            }
            case 9:
            case 10: {
                table = "groups";
                baseUri = Groups.CONTENT_URI;
                break;
            }
            case 11:
            case 12: {
                table = "rooms";
                baseUri = Rooms.CONTENT_URI;
                break;
            }
            case 13:
            case 14: {
                table = "conferences";
                baseUri = Conferences.CONTENT_URI;
                break;
            }
            case 15:
            case 16: {
                table = "nonTextMessages";
                baseUri = NonTextMessages.CONTENT_URI;
                break;
            }
            case 17:
            case 18: {
                table = "offlineFiles";
                baseUri = OfflineFiles.CONTENT_URI;
                break;
            }
            case 19:
            case 20: {
                table = "avatars";
                baseUri = AvatarsContract.CONTENT_URI;
                break;
            }
            case 21:
            case 22: {
                table = "localgroups";
                baseUri = LocalGroupsContract.CONTENT_URI;
                break;
            }
            case 23:
            case 24: {
                table = "localGroup2Contact";
                baseUri = LocalGroup2ContactContract.CONTENT_URI;
                break;
            }
            case 25:
            case 26: {
                table = "localMapTable";
                baseUri = LocalMapTableContract.CONTENT_URI;
                break;
            }
            case 27:
            case 28: {
                table = "basemessages";
                baseUri = BaseMessagesContract.CONTENT_URI;
                break;
            }
            case 29:
            case 30: {
                table = "conferenceProperty";
                baseUri = ConferencePropertyContract.CONTENT_URI;
                break;
            }
            case 31:
            case 32: {
                table = "callLogs";
                baseUri = CallLogsContract.CONTENT_URI;
                break;
            }
            case 33:
            case 34: {
                table = "callLogsgroup";
                baseUri = CallLogsGroupContract.CONTENT_URI;
                break;
            }
            case 35:
            case 36: {
                table = "systemMessages";
                baseUri = SystemMessages.CONTENT_URI;
                break;
            }
            case 37:
            case 38: {
                table = "externalvcards";
                baseUri = ExternalVCardsContract.CONTENT_URI;
                break;
            }

            case 39:
            case 40: {
                table = "discussGroups";
                baseUri = DiscussGroupsContract.CONTENT_URI;
                break;
            }
            case 41:
            case 42: {
                table = "department";
                baseUri = DepartmentContract.CONTENT_URI;
                break;
            }
            case 43:
            case 44: {
                table = "topContacts";
                baseUri = TopContacts.CONTENT_URI;
                break;
            }
            case 45:
            case 46: {
                table = "schedules";
                baseUri = Schedules.CONTENT_URI;
                break;
            }
            case 47:
            case 48: {
                table = "chatRooms";
                baseUri = ChatRoomsContract.CONTENT_URI;
                break;
            }
            case 49:
            case 50: {
                table = "roomMembers";
                baseUri = RoomMembers.CONTENT_URI;
                break;
            }
            case 51:
            case 52: {
                table = "publicAccounts";
                baseUri = PublicAccounts.CONTENT_URI;
                break;
            }
            case 53:
            case 54: {
                table = "unread";
                baseUri = Unread.CONTENT_URI;
                break;
            }
            case 55:
            case 56: {
                table = "topContactType";
                baseUri = TopContactType.CONTENT_URI;
                break;
            }
            case 57:
            case 58: {
                table = "validateMessages";
                baseUri = ValidateMessages.CONTENT_URI;
                break;
            }
            case 59:
            case 60: {
                table = "localContact";
                baseUri = LocalContactContract.CONTENT_URI;
                break;
            }

            case 61:
            case 62: {
                table = "positions";
                baseUri = Positions.CONTENT_URI;
                break;
            }
            case 63:
            case 64: {
                table = "contactexts";
                baseUri = ContactExtsContract.CONTENT_URI;
                break;
            }
            case 65:
            case 66: {
                table = "contactvsgroup";
                baseUri = ContactVsGroupContract.CONTENT_URI;
                break;
            }
            case 67:
            case 68: {
                table = "OrgUpdateList";
                baseUri = OrgUpdateList.CONTENT_URI;
                break;
            }
            case 69:
            case 70: {
                table = "tenements";
                baseUri = Tenements.CONTENT_URI;
                break;
            }
            case 71:
            case 72: {
                table = "converseLogs";
                baseUri = ConverseLogsContract.CONTENT_URI;
                break;
            }
            case 73:
            case 74: {
                table = "tenementexts";
                baseUri = TenementExts.CONTENT_URI;
                break;
            }
            case 75:
            case 76: {
                table = "friends";
                baseUri = FriendsContract.CONTENT_URI;
                break;
            }
            case 77:
            case 78: {
                table = "apps";
                baseUri = AppsContract.CONTENT_URI;
                break;
            }
            case 79:
            case 80: {
                table = "news";
                baseUri = NewsContract.CONTENT_URI;
                break;
            }
            // A table added to the matcher also needs a case here with its contract's CONTENT_URI,
            // because table and baseUri are set nowhere else.
            case 81:
            case 82: {
                table = "metas";
                baseUri = MetasContract.CONTENT_URI;
                break;
            }
        }

        // ---------------------------------------------------------------------
        // Actually do the insert
        // ---------------------------------------------------------------------
        long rowId = db.insert(table, null, values);

        // ---------------------------------------------------------------------
        // If insert was successful, construct and return the entire Uri (including
        // the row id)
        // Else, throw an exception
        // ---------------------------------------------------------------------
        if (rowId > 0) {
            // With contacts and rowId 7, the result is Contacts.CONTENT_URI with "/7" appended.
            uri = ContentUris.withAppendedId(baseUri, rowId);
        } else {
            // db.insert reports failure by returning -1 rather than throwing, so that result is
            // turned into an SQLException for the caller. A rowId of 0 is treated the same way.
            throw new SQLException("failed insert, rowId: " + rowId);
        }

        // ---------------------------------------------------------------------
        // Notify all listeners this URI has changed, and return
        // ---------------------------------------------------------------------
        getContext().getContentResolver().notifyChange(uri, null);

        // The returned Uri is the one just notified, such as .../contacts/7. A caller can pass it
        // back to query, which reads that single row through its _id clause.
        return uri;
    }

    /**
     * Inserts all values into the matched table in one transaction. Returns -1 if
     * the Uri matches no table that supports bulk inserts.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] allValues) {
        // count doubles as the return code: -1 means the Uri is not supported for bulk inserts,
        // and any other value is the number of rows inserted.
        int count = 0;
        String table = null;

        // Only the tables listed here accept bulk inserts. Omitted codes, such as messages,
        // sessions, rooms, nonTextMessages, offlineFiles, callLogs, systemMessages and
        // validateMessages, leave table null and return -1 without opening the database.
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2: {
                table = "contacts";
                break;
            }
            case 3:
            case 4: {
                table = "vcards";
                break;
            }
            case 9:
            case 10: {
                table = "groups";
                break;
            }

            case 13:
            case 14: {
                table = "conferences";
                break;
            }

            case 19:
            case 20: {
                table = "avatars";
                break;
            }
            case 29:
            case 30: {
                table = "conferenceProperty";
                break;
            }
            case 43:
            case 44: {
                table = "topContacts";
                break;
            }
            case 45:
            case 46: {
                table = "schedules";
                break;
            }
            case 47:
            case 48: {
                table = "chatRooms";
                break;
            }
            case 49:
            case 50: {
                table = "roomMembers";
                break;
            }
            case 51:
            case 52: {
                table = "publicAccounts";
                break;
            }
            case 53:
            case 54: {
                table = "unread";
                break;
            }
            case 55:
            case 56: {
                table = "topContactType";
                break;
            }
            case 59:
            case 60: {
                table = "localContact";
                break;
            }

            case 61:
            case 62: {
                table = "positions";
                break;
            }
            case 63:
            case 64: {
                table = "contactexts";
                break;
            }
            case 65:
            case 66: {
                table = "contactvsgroup";
                break;
            }
            case 69:
            case 70: {
                table = "tenements";
                break;
            }
            case 71:
            case 72: {
                table = "converseLogs";
                break;
            }
            case 73:
            case 74: {
                table = "tenementexts";
                break;
            }
            case 75:
            case 76: {
                table = "friends";
                break;
            }
            case 77:
            case 78: {
                table = "apps";
                break;
            }
            case 79:
            case 80: {
                table = "news";
                break;
            }
            case 81:
            case 82: {
                table = "metas";
                break;
            }
        }

        // ---------------------------------------------------------------------
        // Actually do the bulk insert
        // ---------------------------------------------------------------------
        if (table == null) {
            JeLog.e(TAG, "[bulkInsert] no tables matched");
            count = -1;
        } else {
            // The database is opened only after a table is found, so an unsupported Uri never
            // touches the helper.
            SQLiteDatabase db = getHelperInstance(getContext()).openWritableDatabase();

            // The transaction makes the batch all-or-nothing. insertOrThrow raises on a failed
            // row, setTransactionSuccessful is then skipped, and endTransaction in the finally
            // block rolls back every row already inserted before the exception reaches the caller.
            // The whole batch is also committed once, not row by row.
            db.beginTransaction();
            try {
                // An empty array inserts nothing, commits an empty transaction, still sends the
                // notification and returns 0.
                for (ContentValues values : allValues) {
                    long rowId = db.insertOrThrow(table, null, values);
                    // insertOrThrow already throws on SQLite errors; this check also rejects a
                    // returned id of 0 or below.
                    if (rowId <= 0) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                    count++;
                }
                db.setTransactionSuccessful();
                // One notification is sent for the whole batch, on the caller's Uri, rather than
                // one per row as insert sends.
                getContext().getContentResolver().notifyChange(uri, null);
            } finally {
                db.endTransaction();
            }
        }

        // On success count equals allValues.length. A partial count is never returned, because any
        // failed row throws.
        return count;
    }

    /**
     * Chooses the table from the matched Uri and updates the matching rows. A
     * changed "status" on any table other than sessions also notifies the sessions
     * Uri. Errors are logged and 0 is returned.
     */
    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {

        String table = null;

        // Dir and item codes map to the same table. Unlike query, the id in an item Uri is not
        // added to the where clause, so the rows changed depend only on whereClause and whereArgs.
        // A null whereClause updates every row of the table.
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2: {
                table = "contacts";
                break;
            }
            case 3:
            case 4: {
                table = "vcards";
                break;
            }
            case 5:
            case 6: {
                table = "messages";
                break;
            }
            case 7:
            case 8: {
                table = "sessions";
                break;
            }
            case 9:
            case 10: {
                table = "groups";
                break;
            }
            case 11:
            case 12: {
                table = "rooms";
                break;
            }
            case 13:
            case 14: {
                table = "conferences";
                break;
            }
            case 15:
            case 16: {
                table = "nonTextMessages";
                break;
            }
            case 17:
            case 18: {
                table = "offlineFiles";
                break;
            }
            case 19:
            case 20: {
                table = "avatars";
                break;
            }
            case 21:
            case 22: {
                table = "localgroups";
                break;
            }
            case 23:
            case 24: {
                table = "localGroup2Contact";
                break;
            }
            case 25:
            case 26: {
                table = "localMapTable";
                break;
            }
            case 27:
            case 28: {
                table = "basemessages";
                break;
            }
            case 29:
            case 30: {
                table = "conferenceProperty";
                break;
            }
            case 31:
            case 32: {
                table = "callLogs";
                break;
            }
            case 33:
            case 34: {
                table = "callLogsgroup";
                break;
            }
            case 35:
            case 36: {
                table = "systemMessages";
                break;
            }
            case 37:
            case 38: {
                table = "externalvcards";
                break;
            }
            case 39:
            case 40: {
                table = "discussGroups";
                break;
            }
            case 41:
            case 42: {
                table = "department";
                break;
            }
            case 43:
            case 44: {
                table = "topContacts";
                break;
            }
            case 45:
            case 46: {
                table = "schedules";
                break;
            }
            case 47:
            case 48: {
                table = "chatRooms";
                break;
            }
            case 49:
            case 50: {
                table = "roomMembers";
                break;
            }
            case 51:
            case 52: {
                table = "publicAccounts";
                break;
            }
            case 53:
            case 54: {
                table = "unread";
                break;
            }
            case 55:
            case 56: {
                table = "topContactType";
                break;
            }
            case 57:
            case 58: {
                table = "validateMessages";
                break;
            }
            case 59:
            case 60: {
                table = "localContact";
                break;
            }

            case 61:
            case 62: {
                table = "positions";
                break;
            }
            case 63:
            case 64: {
                table = "contactexts";
                break;
            }
            case 65:
            case 66: {
                table = "contactvsgroup";
                break;
            }
            case 67:
            case 68: {
                table = "OrgUpdateList";
                break;
            }
            case 69:
            case 70: {
                table = "tenements";
                break;
            }
            case 71:
            case 72: {
                table = "converseLogs";
                break;
            }
            case 73:
            case 74: {
                table = "tenementexts";
                break;
            }
            case 75:
            case 76: {
                table = "friends";
                break;
            }
            case 77:
            case 78: {
                table = "apps";
                break;
            }
            case 79:
            case 80: {
                table = "news";
                break;
            }
            case 81:
            case 82: {
                table = "metas";
                break;
            }
        }

        // updatedRows stays 0 if opening the database or the update itself throws. The error is
        // logged, not rethrown.
        int updatedRows = 0;
        try {
            SQLiteDatabase db = getHelperInstance(getContext()).openWritableDatabase();

            updatedRows = db.update(table, values, whereClause, whereArgs);

            // A zero-row update sends no notification at all, neither on the caller's Uri nor on
            // the sessions Uri.
            if (updatedRows > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
                // The extra sessions notification depends only on values containing the "status"
                // key, whatever its value, and fires only when at least one row changed.
                if (values.containsKey("status")) {
                    if (table != "sessions") {
                        getContext().getContentResolver().notifyChange(Sessions.CONTENT_URI, null);
                    }
                }
            }
        } catch (Exception e) {
            JeLog.stackTrace(TAG, e);
        }

        // Callers cannot tell a failed update from one that matched no rows; both return 0.
        return updatedRows;
    }

    /**
     * Chooses the table from the matched Uri and deletes the matching rows.
     */
    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {

        // ---------------------------------------------------------------------
        // Delete the rows matching whereClause and return the number of rows
        // ---------------------------------------------------------------------
        String table = null;

        // As in update, the id in an item Uri is not applied, so the rows removed depend only on
        // whereClause and whereArgs. For .../messages/5 with a null whereClause, every row of
        // messages is deleted.
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2: {
                table = "contacts";
                break;
            }
            case 3:
            case 4: {
                table = "vcards";
                break;
            }
            case 5:
            case 6: {
                table = "messages";
                break;
            }

            case 7:
            case 8: {
                table = "sessions";
                break;
            }
            case 9:
            case 10: {
                table = "groups";
                break;
            }
            case 11:
            case 12: {
                table = "rooms";
                break;
            }
            case 13:
            case 14: {
                table = "conferences";
                break;
            }
            case 15:
            case 16: {
                table = "nonTextMessages";
                break;
            }

            case 17:
            case 18: {
                table = "offlineFiles";
                break;
            }
            case 19:
            case 20: {
                table = "avatars";

                break;
            }
            case 21:
            case 22: {
                table = "localgroups";
                break;
            }
            case 23:
            case 24: {
                table = "localGroup2Contact";
                break;
            }
            case 25:
            case 26: {
                table = "localMapTable";
                break;
            }
            case 27:
            case 28: {
                table = "basemessages";
                break;
            }
            case 29:
            case 30: {
                table = "conferenceProperty";
                break;
            }
            case 31:
            case 32: {
                table = "callLogs";
                break;
            }
            case 33:
            case 34: {
                table = "callLogsgroup";
                break;
            }
            case 35:
            case 36: {
                table = "systemMessages";
                break;
            }
            case 37:
            case 38: {
                table = "externalvcards";
                break;
            }

            case 39:
            case 40: {
                table = "discussGroups";
                break;
            }
            case 41:
            case 42: {
                table = "department";
                break;
            }
            case 43:
            case 44: {
                table = "topContacts";
                break;
            }
            case 45:
            case 46: {
                table = "schedules";
                break;
            }
            case 47:
            case 48: {
                table = "chatRooms";
                break;
            }
            case 49:
            case 50: {
                table = "roomMembers";
                break;
            }
            case 51:
            case 52: {
                table = "publicAccounts";
                break;
            }
            case 53:
            case 54: {
                table = "unread";
                break;
            }
            case 55:
            case 56: {
                table = "topContactType";
                break;
            }
            case 57:
            case 58: {
                table = "validateMessages";
                break;
            }
            case 59:
            case 60: {
                table = "localContact";
                break;
            }

            case 61:
            case 62: {
                table = "positions";
                break;
            }
            case 63:
            case 64: {
                table = "contactexts";
                break;
            }
            case 65:
            case 66: {
                table = "contactvsgroup";
                break;
            }
            case 67:
            case 68: {
                table = "OrgUpdateList";
                break;
            }
            case 69:
            case 70: {
                table = "tenements";
                break;
            }
            case 71:
            case 72: {
                table = "converseLogs";
                break;
            }
            case 73:
            case 74: {
                table = "tenementexts";
                break;
            }
            case 75:
            case 76: {
                table = "friends";
                break;
            }
            case 77:
            case 78: {
                table = "apps";
                break;
            }
            case 79:
            case 80: {
                table = "news";
                break;
            }
            case 81:
            case 82: {
                table = "metas";
                break;
            }
        }
        // Unlike update, nothing here is caught, so a failure to open the database or to run the
        // delete propagates to the caller.
        SQLiteDatabase sqLiteDatabase = getHelperInstance(getContext()).openWritableDatabase();
        int count = sqLiteDatabase.delete(table, whereClause, whereArgs);
        // Observers are notified on the caller's Uri only when at least one row was removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // The count is the number of rows SQLite removed. With a null whereClause, that is every
        // row the table held.
        return count;
    }

}
